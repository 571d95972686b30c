package se.synenia.media.reader.titlemanager

import se.synenia.prenly.domain.model.FavoriteTransferList

/** The favorites the backend can transfer to this user that are not local favorites yet. */
val FavoriteTransferList.newFavorites: Int
    get() = (titleIds - TitleManagerImpl.getInstance().favoriteTitlesIds()).size

/**
 * Example: transferable ids 1, 2 and 3 with local favorite 2 give 2 new favorites, so this returns
 * true.
 */
fun FavoriteTransferList.hasNewFavorites(): Boolean = newFavorites > 0
