/*
 * One podcast episode, identified by its own slug together with its podcast's slug, and both are
 * required. name, published and description may be absent, and then read as null.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PodcastEpisodeTO(
    @JsonProperty("slug") val slug: String,
    @JsonProperty("podcast_slug") val podcastSlug: String,
    @JsonProperty("name") val name: String?,
    @JsonProperty("published") val published: String? = null,
    @JsonProperty("description") val description: String? = null,
)
