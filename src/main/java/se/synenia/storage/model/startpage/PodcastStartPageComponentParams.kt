/*
 * Stores a podcast start-page part's settings: channels, sort order, an episode limit, the
 * elements to include, and a colour for each piece of the part.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * episodesLimit is the only non-nullable field. No property has a default, so whether a key may be
 * missing rests on the Json settings that decode it.
 */
@Serializable
data class PodcastStartPageComponentParams(
    val header: String?,
    val description: String?,
    @SerialName("podcast_channel_ids")
    val podcastChannelIds: List<Long>?,
    @SerialName("sort_order")
    val sortOrder: String?,
    @SerialName("episodes_limit")
    val episodesLimit: Int,
    @SerialName("include_elements")
    val includeElements: List<String>?,
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("header_text_color")
    val headerTextColor: String?,
    @SerialName("description_text_color")
    val descriptionTextColor: String?,
    @SerialName("play_icon_color")
    val playIconColor: String?,
    @SerialName("queue_icon_color")
    val queueIconColor: String?,
    @SerialName("podcast_episode_background_color")
    val podcastEpisodeBackgroundColor: String?,
    @SerialName("podcast_image_background_color")
    val podcastImageBackgroundColor: String?,
    @SerialName("text_label_color")
    val textLabelColor: String?,
    @SerialName("episode_name_text_color")
    val episodeNameTextColor: String?,
    @SerialName("podcasts_link_text_color")
    val podcastsLinkTextColor: String?,
)
