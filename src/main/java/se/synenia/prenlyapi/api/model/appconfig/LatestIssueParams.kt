/*
 * Holds the texts, title ids, colors and button settings for a latest-issue view; every string and
 * the titles list may be null. Only mSecondaryTextColor and showIssueDownloadButton are @JvmField,
 * so Java reads those two as fields and the others through getters. showIssueDownloadButton is the
 * one required value.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LatestIssueParams(
    @JsonProperty("header") val header: String?,
    @JsonProperty("subheader") val subheader: String?,
    @JsonProperty("titles") val titles: List<Int>?,
    @JsonProperty("issue_id") val issueId: String?,
    @JsonProperty("logotype") val logotype: String?,
    @JsonProperty("background_color") val backgroundColor: String?,
    @JsonProperty("description_background_color") val descriptionBackgroundColor: String?,
    @JsonProperty("primary_text_color") val primaryTextColor: String?,
    @JvmField @JsonProperty("secondary_text_color") val mSecondaryTextColor: String?,
    @JsonProperty("button_background_color") val buttonBackroundColor: String?,
    @JsonProperty("button_text_color") val buttonTextColor: String?,
    @JsonProperty("button_text") val buttonText: String?,
    @JvmField @JsonProperty("show_issue_download_button") val showIssueDownloadButton: Boolean,
)
