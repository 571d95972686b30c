/*
 * The parameters of a latest-issue start-page part, decoded with kotlinx.serialization; the
 * SerialName annotations map snake_case JSON keys onto these properties.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LatestIssueParams(
    val header: String?,
    val subheader: String?,
    val titles: List<Int>?,
    @SerialName("issue_id")
    val issueId: String?,
    val logotype: String?,
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("description_background_color")
    val descriptionBackgroundColor: String?,
    @SerialName("primary_text_color")
    val primaryTextColor: String?,
    @SerialName("secondary_text_color")
    val secondaryTextColor: String?,
    @SerialName("button_background_color")
    val buttonBackroundColor: String?,
    @SerialName("button_text_color")
    val buttonTextColor: String?,
    @SerialName("button_text")
    val buttonText: String?,
    @SerialName("show_issue_download_button")
    @JvmField val showIssueDownloadButton: Boolean,
)
