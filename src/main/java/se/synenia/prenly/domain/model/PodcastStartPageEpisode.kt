/*
 * Pairs an episode shown on the start page with the slug of its podcast.
 */
package se.synenia.prenly.domain.model

data class PodcastStartPageEpisode(val podcastSlug: String, val episode: PodcastEpisode)
