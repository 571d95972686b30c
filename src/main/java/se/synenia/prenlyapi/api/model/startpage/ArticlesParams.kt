/*
 * Holds the settings of an articles block: header and description texts, a list of title ids, an
 * optional issue id, the audio button switches and colors kept as strings. titles is the only
 * required field. The two audio flags are nullable Booleans, so an absent flag reads as null
 * rather than false, and callers must choose their own default.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ArticlesParams(
    @JsonProperty("header") val header: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("titles") val titles: List<Int>,
    @JsonProperty("issue_id") val issueId: String?,
    @JsonProperty("show_audio_play_all") val showAudioPlayAll: Boolean?,
    @JsonProperty("show_audio_play_and_queue") val showAudioPlayAndQueue: Boolean?,
    @JsonProperty("background_color") val backgroundColor: String?,
    @JsonProperty("article_background_color") val articleBackgroundColor: String?,
    @JsonProperty("article_image_background_color") val articleImageBackgroundColor: String?,
    @JsonProperty("header_text_color") val headerTextColor: String?,
    @JsonProperty("description_text_color") val descriptionTextColor: String?,
    @JsonProperty("article_label_text_color") val articleLabelTextColor: String?,
    @JsonProperty("article_heading_text_color") val articleHeadingTextColor: String?,
    @JsonProperty("article_excerpt_text_color") val articleExcerptTextColor: String?,
    @JsonProperty("play_icon_color") val playIconColor: String?,
    @JsonProperty("queue_icon_color") val queueIconColor: String?,
)
