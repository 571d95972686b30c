/*
 * Carries a single-issue start-page part's settings read from API JSON: the titles or issue it
 * points at, its header texts, colours, and whether a download button shows.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SingleIssueStartPageComponentParams(
    @JvmField @JsonProperty("titles") val titles: List<Int>?,
    @JvmField @JsonProperty("issue_id") val issueId: String?,
    @JvmField @JsonProperty("header") val header: String?,
    @JvmField @JsonProperty("sub_header") val subHeader: String?,
    @JvmField @JsonProperty("background_color") val backgroundColor: String?,
    @JvmField @JsonProperty("text_color_header") val textColorHeader: String?,
    @JvmField @JsonProperty("text_color_subheader") val textColorSubheader: String?,
    @JvmField @JsonProperty("text_color_body") val textColorBody: String?,
    @JvmField @JsonProperty("button_color") val buttonColor: String?,
    @JvmField @JsonProperty("show_issue_download_button") val showIssueDownloadButton: Boolean,
)
