package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * last_modified is an ISO 8601 date-time string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TemplateInfoTO(
    @JsonProperty("id") val id: Int,
    @JsonProperty("name") val name: String,
    @JsonProperty("checksum") val checksum: String,
    @JsonProperty("last_modified") val lastModified: String,
)
