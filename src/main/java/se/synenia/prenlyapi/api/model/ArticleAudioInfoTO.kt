/*
 * Jackson model for article audio duration and size, mapping JSON "filesize" to fileSize and
 * ignoring unknown fields.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ArticleAudioInfoTO(

    @JsonProperty("duration")
    val duration: Int?,

    @JsonProperty("filesize")
    val fileSize: Int?,
)
