package se.synenia.media.reader.screens.startpage.effects

/** Asks the user whether the favorites kept on the server should replace the local ones. */
data class ShowFavoritesEffect(val newFavoritesCount: Int)
