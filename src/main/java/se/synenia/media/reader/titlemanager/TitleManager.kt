/*
 * Declares the title manager's contract. Title lists and the user's own title come as RxJava
 * Observables. Favorites come both as a stream and as synchronous snapshots (favoriteTitlesIds,
 * favoriteTitles). Backend operations return Observables of DataResult, so a caller reads success
 * or failure from the emitted result.
 */
package se.synenia.media.reader.titlemanager

import io.reactivex.Completable
import io.reactivex.Observable
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TransferredFavorites
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * The available titles, the user's own title and the user's favorite titles.
 */
interface TitleManager {
    fun observeTitles(): Observable<List<Title>>
    fun observeUserPreferredTitleOptions(): Observable<List<Title>>
    fun supportsUserSelectedTitle(): Observable<Boolean>
    fun loadTitles(): Observable<DataResult<List<Title>>>

    fun setUserTitle(titleSelection: UserTitleSelection): Completable
    fun getUserTitle(): UserTitleSelection
    fun observeUserTitle(): Observable<UserTitleSelection>
    fun clearData()

    fun setLocalFavorites(title: List<Int>)
    fun favoriteTitlesStream(): Observable<FavoriteTitles>
    fun favoriteTitlesIds(): Set<Int>
    fun favoriteTitles(): FavoriteTitles
    fun addFavorite(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun removeFavorite(titleId: Int): Observable<DataResult<EmptyResponse>>
    /**
     * The newFavorites extension counts this list's titleIds that are missing from
     * favoriteTitlesIds(), so the list can hold titles that are already local favorites.
     */
    fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>>
    fun transferFavorites(): Observable<DataResult<TransferredFavorites>>

    /** The ids of the user's favorite titles. */
    data class FavoriteTitles(val titleIds: List<Int>) {
        // A linear search of titleIds; duplicate ids in the list do not change the answer.
        fun contains(titleId: Int): Boolean = titleId in titleIds
    }
}
