/*
 * Implements TitleApi by forwarding each call to a repository. The repository is obtained anew
 * through the repository function on every call, so by default each request uses whatever
 * RepositoryFactory.obtainRepo() returns at that moment.
 */
package se.synenia.media.reader.titlemanager.api

import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/** The title calls, made through the app's repository. */
class RepositoryTitleApi(private val repository: () -> Repository = RepositoryFactory::obtainRepo) : TitleApi {

    /** With no title selected the request names no preferred title (-1). */
    override fun requestTitlesObservable(titleSelection: UserTitleSelection) =
        repository().requestTitles(
            TitlesRequestParams((titleSelection as? UserTitleSelection.SelectedTitle)?.titleId ?: NO_TITLE),
        )

    /**
     * The id is passed through unchanged; no local favorite state is touched here.
     */
    override fun addFavoriteRequest(titleId: Int) = repository().addFavorites(titleId)

    override fun removeFavoriteRequest(titleId: Int) = repository().removeFavorites(titleId)

    override fun requestTitleTransferList() = repository().requestTitleTransferList()

    override fun transferFavoriteTitles() = repository().transferFavorites()

    private companion object {
        // The same sentinel as NO_TITLE in SharedPreferencesTitleStorage, so NotSelected becomes
        // -1 both in storage and in requests.
        const val NO_TITLE = -1
    }
}
