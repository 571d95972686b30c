/*
 * Jackson model holding a podcast episode's non-nullable audio URL, and it ignores unknown JSON
 * fields.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PodcastEpisodeAudioTO(
    @JsonProperty("audio_url") val audioUrl: String,
)
