/*
 * Settings for a text start-page part. They hold an optional header and body, and separate
 * optional colors for the background, header, body and separator, read from snake_case JSON keys.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TextStartPageComponentParams(
    val header: String?,
    val body: String?,
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("text_color_header")
    val textColorHeader: String?,
    @SerialName("text_color_body")
    val textColorBody: String?,
    @SerialName("separator_color")
    val separatorColor: String?,
)
