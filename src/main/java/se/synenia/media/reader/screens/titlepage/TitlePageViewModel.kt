package se.synenia.media.reader.screens.titlepage

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import retrofit2.HttpException
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.event.AccessDeniedEvent
import se.synenia.media.reader.screens.archive.ArchiveFragment
import se.synenia.media.reader.screens.archive.models.ArchiveItemData
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.response.EmptyResponse
import unnamed.Callback

/** What the title page shows. */
data class TitlePageState(
    val loading: Boolean = true,
    val failed: Boolean = false,
    val title: Title? = null,
    val items: ArchiveItemData? = null,
    val favoriteTitles: TitleManager.FavoriteTitles? = null,
    val isFavorite: Boolean = false,
    val canToggleFavorite: Boolean = false,
)

/**
 * One title's page, Orbit style: the state is changed only by reducers run on a [SimpleContext]
 * holding the current state. [titleManager] is null where favorites are not available, and the
 * favorite toggle is then hidden.
 */
class TitlePageViewModel(
    val titleId: Int,
    private val repository: Repository,
    private val titleManager: TitleManager?,
    private val eventBus: EventBus,
) : ViewModel() {
    /**
     * Starts in the loading state, so loading shows before pageLoad runs.
     */
    private val stateSubject = BehaviorSubject.createDefault(TitlePageState())
    private val disposables = CompositeDisposable()

    val stateStream: Observable<TitlePageState> = stateSubject.hide()
    /**
     * Never null: the subject starts with a default and receives only non-null states.
     */
    val state: TitlePageState get() = stateSubject.value!!
    val favoritesAvailable: Boolean get() = titleManager != null

    /**
     * Synchronized, so two reducers never read the same state and lose each other's change.
     */
    @Synchronized
    fun reduce(reducer: (SimpleContext<TitlePageState>) -> TitlePageState) {
        stateSubject.onNext(reducer(SimpleContext(state)))
    }

    /** Loads the title and its latest issues, then the favorite state. */
    fun pageLoad() {
        // Loading shows before the requests start, clearing any earlier failure.
        reduce { loadingState(it) }
        // zip emits once both requests have answered; this title is then picked out of the full
        // title list by id.
        disposables.add(
            Observable.zip(
                repository.requestTitles(TitlesRequestParams(ArchiveFragment.NO_PREFERRED_TITLE)),
                repository.requestLatestIssues(titleId, ISSUE_LIMIT),
                BiFunction { titles, issues -> PageResult(titles, issues) },
            ).observeOn(AndroidSchedulers.mainThread()).subscribe { onPageResult(it) }
        )
    }

    private fun loadingState(context: SimpleContext<TitlePageState>) = context.state.copy(loading = true, failed = false)

    private fun failedState(context: SimpleContext<TitlePageState>) = context.state.copy(loading = false, failed = true)

    private class PageResult(val titles: DataResult<List<Title>>, val issues: DataResult<List<IssueInfo>>)

    @Suppress("UNCHECKED_CAST")
    private fun onPageResult(result: PageResult) {
        // A title missing from the list fails the page just as a failed request does.
        val title = result.titles.data?.firstOrNull { it.id == titleId }
        val issues = result.issues.data
        if (title == null || issues == null) {
            reduce { failedState(it) }
            return
        }
        // Listed issues are known to the app (IssueInfoCache), so a denied one gets the purchase dialog, not login.
        issues.filter { IssueInfoCache.get(it.identifier) == null }.forEach(RepositoryIssueCacheProvider::update)
        // False where there is no TitleManager.
        val isFavorite = titleManager?.favoriteTitlesIds()?.contains(titleId) == true
        reduce(
            PageLoadAction(this, title, titleManager?.favoriteTitles(), isFavorite, ArchiveItemData(issues))
                as (SimpleContext<TitlePageState>) -> TitlePageState
        )
    }

    /** Adds the title to the favorites, or removes it; the state follows once the server agrees. */
    fun toggleFavorite() {
        // Does nothing where favorites are not available.
        val manager = titleManager ?: return
        // Chosen from the current state, which flips only after the server confirms.
        val request = if (state.isFavorite) manager.removeFavorite(titleId) else manager.addFavorite(titleId)
        disposables.add(request.observeOn(AndroidSchedulers.mainThread()).subscribe { onFavoriteResult(it) })
    }

    private fun onFavoriteResult(result: DataResult<EmptyResponse>) {
        // A failed request leaves the state, and so the button's label, unchanged.
        if (result.indicatesSuccess()) reduce { favoriteToggledState(it) }
    }

    private fun favoriteToggledState(context: SimpleContext<TitlePageState>) =
        context.state.copy(isFavorite = !context.state.isFavorite, favoriteTitles = titleManager?.favoriteTitles())

    /**
     * Checks access to an issue, then opens it in the reader (as My content does); a failure goes to
     * [handleIssueAccessDenied].
     */
    fun checkIssueAccess(issue: IssueInfo, callback: Callback, onFailure: (Runnable) -> Unit) {
        disposables.add(
            repository.checkAccess(issue.identifier.issueId).observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    val error = result.error
                    // Any error, not only 403, goes to handleIssueAccessDenied.
                    if (error != null) handleIssueAccessDenied(issue, error, callback, onFailure) else IssueDownloadService.forIssue(issue.identifier).open()
                }
        )
    }

    /**
     * Denied access (403) goes to the host (purchase or login) with a retry that reloads the page
     * through [callback]; any other failure (e.g. no connection) is offered the retry right away.
     */
    fun handleIssueAccessDenied(issue: IssueInfo, error: Throwable, callback: Callback, onFailure: (Runnable) -> Unit) {
        // Only HTTP 403 counts as denied; every other error, including other HTTP codes, gets the
        // immediate retry.
        if (error is HttpException && error.code() == HTTP_FORBIDDEN) {
            // The retry is bound to callback with RETRY_AFTER_ACCESS, so once access is settled
            // the page reloads.
            eventBus.post(AccessDeniedEvent(issue.identifier, null, TitlePageDispatcher(callback, RETRY_AFTER_ACCESS)))
        } else {
            onFailure(TitlePageDispatcher(callback, RETRY_AFTER_FAILURE))
        }
    }

    override fun onCleared() {
        // Stops pending requests, so no result reduces the state after clearing.
        disposables.clear()
    }

    companion object {
        /**
         * At most 50 latest issues are requested.
         */
        private const val ISSUE_LIMIT = 50
        private const val HTTP_FORBIDDEN = 403

        /** TitlePageDispatcher indices: 0 and 1 are the view model's retries, others the fragment's. */
        const val RETRY_AFTER_ACCESS = 0
        const val RETRY_AFTER_FAILURE = 1
        const val RETRY_PAGE_LOAD = 2
    }
}
