/*
 * Declares the five backend requests of the title manager, each returning an Observable of
 * DataResult that wraps the response; RepositoryTitleApi implements them by forwarding to the
 * repository.
 */
package se.synenia.media.reader.titlemanager.api

import io.reactivex.Observable
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TransferredFavorites
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.response.EmptyResponse

/** The backend calls the title manager makes. */
interface TitleApi {
    /**
     * The selection only decides which preferred title id goes into the request; in
     * RepositoryTitleApi, NotSelected becomes -1.
     */
    fun requestTitlesObservable(titleSelection: UserTitleSelection): Observable<DataResult<List<Title>>>
    fun addFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun removeFavoriteRequest(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>>
    fun transferFavoriteTitles(): Observable<DataResult<TransferredFavorites>>
}
