/*
 * Stores a single-issue start-page part's settings: titles or issue id, header texts, colours for
 * background, text and button, and a download-button flag.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * showIssueDownloadButton is the one field typed non-null.
 */
@Serializable
data class SingleIssueStartPageComponentParams(
    val titles: List<Int>?,
    @SerialName("issue_id")
    val issueId: String?,
    val header: String?,
    @SerialName("sub_header")
    val subHeader: String?,
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("text_color_header")
    val textColorHeader: String?,
    @SerialName("text_color_subheader")
    val textColorSubheader: String?,
    @SerialName("text_color_body")
    val textColorBody: String?,
    @SerialName("button_color")
    val buttonColor: String?,
    @SerialName("show_issue_download_button")
    val showIssueDownloadButton: Boolean,
)
