/*
 * Styles the start page's top bar: colors, image and whether it is hidden.
 */
package se.synenia.prenly.domain.model.startpage

data class StartPageTopBar(
    val backgroundColor: String?,
    val image: String?,
    val textColor: String?,
    val hidden: Boolean,
)
