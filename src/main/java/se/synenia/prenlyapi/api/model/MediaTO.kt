/*
 * Jackson model for a media item's checksum, its URL and its thumbnail URL, each with a
 * fingerprint. All fields are nullable, unknown fields are ignored, and null or empty values are
 * skipped on output.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class MediaTO(

    @JsonProperty("checksum")
    val checksum: String?,

    @JsonProperty("thumbnail_url")
    val thumbnailUrl: String?,

    @JsonProperty("thumbnail_url_fingerprint")
    val thumbnailUrlFingerprint: String?,

    @JsonProperty("url")
    val url: String?,

    @JsonProperty("url_fingerprint")
    val urlFingerprint: String?
)
