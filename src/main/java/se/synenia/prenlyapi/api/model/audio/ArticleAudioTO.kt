/*
 * Holds the audio URL returned for an article; audioUrl must be present and non-null.
 */
package se.synenia.prenlyapi.api.model.audio

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ArticleAudioTO(
    @JsonProperty("audio_url") val audioUrl: String,
)
