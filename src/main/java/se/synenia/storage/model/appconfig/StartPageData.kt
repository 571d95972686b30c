/*
 * Stores the start page's look and content: base colours, a background image, an optional top bar,
 * and the layout whose parts make up the page.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.storage.model.startpage.StartPageTopBar

@Serializable
data class StartPageData(
    @SerialName("background_color")
    val backgroundColor: String?,
    @SerialName("primary_color")
    val primaryColor: String?,
    @SerialName("secondary_color")
    val secondaryColor: String?,
    @SerialName("background_image")
    val backgroundImage: String?,
    @SerialName("top_bar")
    val topBar: StartPageTopBar?,
    val layout: StartPageLayout?,
)
