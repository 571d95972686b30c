/*
 * Groups the start page's colors, background image, top bar and layout; each value is nullable.
 */
package se.synenia.prenly.domain.model

import se.synenia.prenly.domain.model.startpage.StartPageTopBar

data class StartPageData(
    val backgroundColor: String?,
    val primaryColor: String?,
    val secondaryColor: String?,
    val backgroundImage: String?,
    val topBar: StartPageTopBar?,
    val layout: StartPageLayout?,
)
