/*
 * Stores an articles start-page part's settings: header and description, the titles or issue the
 * articles come from, and two audio toggles. It also holds colours for the section, each article,
 * and the play and queue icons.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The audio toggles are nullable Booleans, so null stays apart from false; no property has a
 * default.
 */
@Serializable
data class ArticlesParams(
    val header: String?,
    val description: String?,
    val titles: List<Int>?,
    @SerialName("issue_id")
    val issueId: String?,
    @SerialName("show_audio_play_all")
    val showAudioPlayAll: Boolean?,
    @SerialName("show_audio_play_and_queue")
    val showAudioPlayAndQueue: Boolean?,
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("article_background_color")
    val articleBackgroundColor: String?,
    @SerialName("article_image_background_color")
    val articleImageBackgroundColor: String?,
    @SerialName("header_text_color")
    val headerTextColor: String?,
    @SerialName("description_text_color")
    val descriptionTextColor: String?,
    @SerialName("article_label_text_color")
    val articleLabelTextColor: String?,
    @SerialName("article_heading_text_color")
    val articleHeadingTextColor: String?,
    @SerialName("article_excerpt_text_color")
    val articleExcerptTextColor: String?,
    @SerialName("play_icon_color")
    val playIconColor: String?,
    @SerialName("queue_icon_color")
    val queueIconColor: String?,
)
