package se.synenia.media.reader.titlemanager

import io.reactivex.Observable
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.response.EmptyResponse

/** The user's titles and favorites (only what the title page uses). */
interface TitleManager {
    fun favoriteTitlesIds(): Set<Int>
    fun favoriteTitles(): FavoriteTitles
    fun addFavorite(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun removeFavorite(titleId: Int): Observable<DataResult<EmptyResponse>>

    class FavoriteTitles(@JvmField val titleIds: List<Int>)
}
