/*
 * Carries the audio URL of one podcast episode.
 */
package se.synenia.prenly.domain.model

data class PodcastEpisodeAudio(val audioUrl: String)
