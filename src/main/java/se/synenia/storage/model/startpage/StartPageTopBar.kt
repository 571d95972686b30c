/*
 * Styling for the start page's top bar: optional background color, image and text color strings,
 * and a required hidden flag.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartPageTopBar(
    @SerialName("background_color")
    val backgroundColor: String?,
    val image: String?,
    @SerialName("text_color")
    val textColor: String?,
    val hidden: Boolean,
)
