/*
 * Carries a text start-page part's settings read from API JSON: a header, a body, and colours for
 * background, header, body and separator, each one optional.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TextStartPageComponentParams(
    @JvmField @JsonProperty("header") val header: String?,
    @JvmField @JsonProperty("body") val body: String?,
    @JvmField @JsonProperty("background_color") val backgroundColor: String?,
    @JvmField @JsonProperty("text_color_header") val textColorHeader: String?,
    @JvmField @JsonProperty("text_color_body") val textColorBody: String?,
    @JvmField @JsonProperty("separator_color") val separatorColor: String?,
)
