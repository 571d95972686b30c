/*
 * Says whether the app config turns on favourite titles.
 */
package se.synenia.prenly.domain.model

data class AppConfigFavorites(val titlesEnabled: Boolean)
