package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An issue as the listings give it; publication_date is "yyyy-MM-dd", last_modified ISO 8601.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IssueTO(
    @JsonProperty("uid") val uid: String,
    @JsonProperty("title_id") val titleId: Int,
    @JsonProperty("name") val name: String?,
    @JsonProperty("publication_date") val publicationDate: String?,
    @JsonProperty("last_modified") val lastModified: String?,
    @JsonProperty("thumbnail") val thumbnail: IssueThumbnailTO? = null,
)

/** The media an issue's cover is, by id (a file under the server's media/get/). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IssueThumbnailTO(
    @JsonProperty("id") val id: String?,
    @JsonProperty("content_type") val contentType: String?,
)
