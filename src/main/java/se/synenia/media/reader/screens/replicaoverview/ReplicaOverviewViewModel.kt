/*
 * Keeps the overview's state in volatile fields and concurrent collections, because repository
 * calls finish on io threads while taps arrive on the main one. setPrimaryIssue must come first:
 * until its fetch stores the issue, publish returns without emitting. Each publish rebuilds the
 * item list and the part list from scratch. Lasting state goes through BehaviorSubjects, which
 * replay the latest value to a new subscriber; one-off effects go through PublishSubjects, which
 * drop values sent while nobody listens.
 */
package se.synenia.media.reader.screens.replicaoverview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent
import java.util.concurrent.ConcurrentHashMap
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ReadingModeActivity
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.screens.replicaoverview.effect.ErrorMessageEffect
import se.synenia.media.reader.screens.replicaoverview.effect.OpenInterstitialAdEffect
import se.synenia.media.reader.screens.replicaoverview.effect.OpenPageEffect
import se.synenia.media.reader.screens.replicaoverview.state.BookmarkNavigatorState
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The replica overview: the issue's spreads with the selected one, its parts (the spreads' part names) as bookmarks,
 * its insert issues (fetched when first expanded) and the title's interstitial ads, each before its page.
 */
class ReplicaOverviewViewModel(application: Application) : AndroidViewModel(application) {
    sealed class SelectedPage {
        data class Interstitial(val adId: String, val pageNumber: Int) : SelectedPage()

        data class Spread(val spreadPos: Int) : SelectedPage()
    }

    private val items = BehaviorSubject.create<List<OverviewItem>>()
    private val bookmark = BehaviorSubject.create<BookmarkNavigatorState>()
    private val goToBookmark = PublishSubject.create<Int>()
    private val openPage = PublishSubject.create<OpenPageEffect>()
    private val openInterstitialAd = PublishSubject.create<OpenInterstitialAdEffect>()
    private val errorMessage = PublishSubject.create<ErrorMessageEffect>()

    @JvmField val itemsStream: Observable<List<OverviewItem>> = items.observeOn(AndroidSchedulers.mainThread())
    @JvmField val bookmarkStream: Observable<BookmarkNavigatorState> = bookmark.observeOn(AndroidSchedulers.mainThread())
    @JvmField val goToBookmarkEventStream: Observable<Int> = goToBookmark.observeOn(AndroidSchedulers.mainThread())
    @JvmField val openReplicaPageStream: Observable<OpenPageEffect> = openPage.observeOn(AndroidSchedulers.mainThread())
    @JvmField val openInterstitialAdStream: Observable<OpenInterstitialAdEffect> =
        openInterstitialAd.observeOn(AndroidSchedulers.mainThread())
    @JvmField val errorMessageStream: Observable<ErrorMessageEffect> = errorMessage.observeOn(AndroidSchedulers.mainThread())

    private val disposables = CompositeDisposable()
    /**
     * Fetched insert issues by identifier; nothing here removes an entry, so collapsing and
     * expanding again reuses it without a new request.
     */
    private val insertIssues = ConcurrentHashMap<IssueIdentifier, Issue>()
    private val expanded = ConcurrentHashMap.newKeySet<IssueIdentifier>()

    @Volatile private var issue: Issue? = null
    @Volatile private var selectedPage: SelectedPage? = null
    @Volatile private var ads: List<InterstitialAd> = emptyList()
    @Volatile private var parts: List<ReplicaOverviewActivity.Part> = emptyList()
    @Volatile private var hoveredPart = 0

    fun setPrimaryIssue(issueContainer: ReadingModeActivity.IssueContainer, selectedPage: SelectedPage) {
        // Stored before the identifier check, so the selection is kept even when nothing gets
        // loaded.
        this.selectedPage = selectedPage
        val identifier = issueContainer.issueIdentifier ?: return
        disposables.add(
            Observable.fromCallable { RepositoryFactory.obtainRepo().requestIssue(identifier, true) }
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    val loaded = result.data
                    if (loaded == null) {
                        errorMessage.onNext(ErrorMessageEffect(getApplication<Application>().getString(R.string.toastmsg_issue_loading_error)))
                        return@subscribe
                    }
                    // Runs on the io thread and blocks there for the title's first ads list; a
                    // stream that completes without emitting gives no ads.
                    ads = KoinJavaComponent.get<AdsManager>(AdsManager::class.java).interstitialAds(loaded.titleId).map { it.interstitialAds }.blockingFirst(emptyList())
                    issueContainer.issue = loaded
                    issue = loaded
                    publish(hoverSelected = true)
                }, { errorMessage.onNext(ErrorMessageEffect(it.message.orEmpty())) }),
        )
    }

    fun updateBookmarkHovered(part: ReplicaOverviewActivity.Part) {
        val index = parts.indexOf(part)
        if (index >= 0) {
            hoveredPart = index
            publishBookmark()
        }
    }

    fun previousBookmarkClicked() {
        // getOrNull stops at the ends: with hoveredPart 0 the index is -1 and nothing is sent.
        // hoveredPart itself only moves when updateBookmarkHovered later reports a part.
        parts.getOrNull(hoveredPart - 1)?.let { goToBookmark.onNext(it.startPos) }
    }

    fun nextBookmarkClicked() {
        parts.getOrNull(hoveredPart + 1)?.let { goToBookmark.onNext(it.startPos) }
    }

    fun pageClicked(issueIdentifier: IssueIdentifier, spreadId: Int, pageId: Int) {
        openPage.onNext(OpenPageEffect(issueIdentifier, spreadId, pageId))
    }

    fun interstitialAdClicked(item: InterstitialAdItem) {
        openInterstitialAd.onNext(OpenInterstitialAdEffect(item))
    }

    fun collapseIssue(identifier: IssueIdentifier) {
        expanded.remove(identifier)
        publish()
    }

    fun expandIssueAndFetchIfNeeded(identifier: IssueIdentifier) {
        // Marked expanded before any fetch, so the publish after the fetch lists the insert's
        // spreads. When the fetch returns no data, the insert still shows as expanded, with no
        // spreads after it.
        expanded.add(identifier)
        if (insertIssues.containsKey(identifier)) {
            publish()
            return
        }
        disposables.add(
            Observable.fromCallable { RepositoryFactory.obtainRepo().requestIssue(identifier, true) }
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    result.data?.let { insertIssues[identifier] = it }
                    publish()
                }, { errorMessage.onNext(ErrorMessageEffect(it.message.orEmpty())) }),
        )
    }

    /**
     * Synchronized because fetch callbacks call it from io threads while expand and collapse call
     * it from the caller's thread, so two builds never interleave their writes to parts and
     * hoveredPart.
     */
    @Synchronized
    private fun publish(hoverSelected: Boolean = false) {
        val issue = issue ?: return
        val selected = selectedPage
        val list = mutableListOf<OverviewItem>()
        val issueParts = mutableListOf<ReplicaOverviewActivity.Part>()
        // Each spread is preceded by the ads whose first page lies in its page range. For a spread
        // of pages 4 to 5, an ad with pages [5, 6] goes just before it; an ad with no pages
        // matches no spread.
        issue.replicaSpreads.orEmpty().forEachIndexed { index, spread ->
            ads.filter { ad -> ad.pages.firstOrNull() in spread.firstPageNumber..spread.lastPageNumber }.forEach { ad ->
                val adItem = InterstitialAdItem(issue.identifier, ad.pages.first(), ad)
                list += OverviewItem.Interstitial(adItem, selected is SelectedPage.Interstitial && selected.adId == ad.id)
            }
            // Consecutive spreads with the same part name share one Part, which starts at the list
            // index of its first spread, after any ads before it. Spreads A, A, B with no ads give
            // A at 0 and B at 2. A spread without a part gets null and does not break a run, so A,
            // none, A keeps one A.
            val part = spread.part?.let { name ->
                issueParts.lastOrNull()?.takeIf { it.name == name }
                    ?: ReplicaOverviewActivity.Part(name, list.size).also { issueParts += it }
            }
            val isSelected = selected is SelectedPage.Spread && selected.spreadPos == index
            // The last part created so far is the selected spread's part, or the one before it
            // when that spread has none; the value is 0 when no part exists yet.
            if (isSelected && hoverSelected) hoveredPart = maxOf(issueParts.size - 1, 0)
            list += OverviewItem.Spread(issue.identifier, index, spread, isSelected, part)
        }
        // Insert issues follow every spread of the main issue. An expanded one is followed by its
        // cached spreads, numbered from 0, never selected and with no bookmark.
        issue.insertIssues.forEach { insert ->
            val isExpanded = insert.issueIdentifier in expanded
            list += OverviewItem.Insert(insert, isExpanded)
            if (isExpanded) {
                insertIssues[insert.issueIdentifier]?.replicaSpreads.orEmpty().forEachIndexed { index, spread ->
                    list += OverviewItem.Spread(insert.issueIdentifier, index, spread, false, null)
                }
            }
        }
        // Parts are swapped in before emitting, so publishBookmark and the bookmark taps read the
        // list that matches the items.
        parts = issueParts
        items.onNext(list)
        publishBookmark()
    }

    private fun publishBookmark() {
        val current = parts.getOrNull(hoveredPart)
        // With three parts and hoveredPart 0, hasNext is true and hasPrevious false. With no
        // parts, the label is null and both flags are false.
        bookmark.onNext(BookmarkNavigatorState(current?.name, hoveredPart < parts.size - 1, hoveredPart > 0))
    }

    override fun onCleared() {
        // Disposing stops pending fetches, so their callbacks do not run after the view model is
        // gone.
        disposables.clear()
    }
}
