/*
 * Carries the settings of a podcast start-page part as read from API JSON. These cover which
 * channels to show, how to sort them, how many episodes, which elements to include, and the colour
 * of each visual piece. Jackson maps each snake_case key to its field through @JsonProperty.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * episodesLimit is the only field typed non-null. Channel ids are Long, while the title id lists
 * in these models are Int.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PodcastStartPageComponentParams(
    @JsonProperty("header") val header: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("podcast_channel_ids") val podcastChannelIds: List<Long>?,
    @JsonProperty("sort_order") val sortOrder: String?,
    @JsonProperty("episodes_limit") val episodesLimit: Int,
    @JsonProperty("include_elements") val includeElements: List<String>?,
    @JsonProperty("background_color") val backgroundColor: String?,
    @JsonProperty("header_text_color") val headerTextColor: String?,
    @JsonProperty("description_text_color") val descriptionTextColor: String?,
    @JsonProperty("play_icon_color") val playIconColor: String?,
    @JsonProperty("queue_icon_color") val queueIconColor: String?,
    @JsonProperty("podcast_episode_background_color") val podcastEpisodeBackgroundColor: String?,
    @JsonProperty("podcast_image_background_color") val podcastImageBackgroundColor: String?,
    @JsonProperty("text_label_color") val textLabelColor: String?,
    @JsonProperty("episode_name_text_color") val episodeNameTextColor: String?,
    @JsonProperty("podcasts_link_text_color") val podcastsLinkTextColor: String?,
)
