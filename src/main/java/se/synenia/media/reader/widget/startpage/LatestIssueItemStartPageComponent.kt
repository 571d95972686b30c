package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import unnamed.ErrorLogger

/**
 * One issue large, with a header and a sub header whose placeholders ({name}, {date}, {title} ...,
 * see SingleIssueStringBuilder) are filled from it, and optionally its download button. The issue is
 * the one named by issueId, else the latest of the first title (the preferred title when it is one
 * of them). Loading and text building run on a background thread; the views change on the main
 * thread (runDeferredUpdate).
 */
class LatestIssueItemStartPageComponent(
    context: Context,
    private val headerTemplate: String?,
    private val subHeaderTemplate: String?,
    private val titles: List<Int>?,
    private val issueId: String?,
    showDownloadButton: Boolean,
    private val repository: Repository,
    private val userPreferredTitle: Int?,
) : StartPageComponentWithHeader(context) {

    private val subHeaderView = TextView(context)
    private val coverHolder = LinearLayout(context)
    private val downloadButton = Button(context).apply { visibility = if (showDownloadButton) View.VISIBLE else View.GONE }
    private val downloadView = DownloadViewHelper(downloadButton)

    @Volatile
    private var pending: Loaded? = null
    private var loading: Disposable? = null

    private class Loaded(val issue: IssueInfo, val header: String?, val subHeader: String?)

    init {
        addView(subHeaderView)
        addView(coverHolder)
        addView(downloadButton)
        load()
    }

    private fun titleId(): Int? {
        val titles = titles ?: return null
        return if (userPreferredTitle != null && userPreferredTitle in titles) userPreferredTitle else titles.firstOrNull()
    }

    private fun load() {
        val titleId = titleId() ?: return
        val issues = if (issueId != null) repository.requestIssues(titleId, listOf(issueId)) else repository.requestLatestIssues(titleId, 1)
        loading = issues.observeOn(Schedulers.io())
            .flatMap { result -> result.data?.firstOrNull()?.let { Observable.just(it) } ?: Observable.empty() }
            .subscribe({ issue ->
                val titleName = titleName(issue.titleId)
                val header = arrayOfNulls<String>(1)
                val subHeader = arrayOfNulls<String>(1)
                headerTemplate?.let { SingleIssueStringBuilder(it, issue, titleName).build(StartPageCallbacks(header, 3)) }
                subHeaderTemplate?.let { SingleIssueStringBuilder(it, issue, titleName).build(StartPageCallbacks(subHeader, 3)) }
                // The app's record of the issue where there is one: a downloaded issue shows as such.
                pending = Loaded(IssueInfoCache.get(issue.identifier) ?: issue, header[0], subHeader[0])
                mainHandler.post(ViewActionRunnable(this, 2))
            }, ErrorLogger::logError)
    }

    private fun titleName(titleId: Int): String? =
        repository.requestTitles(TitlesRequestParams(userPreferredTitle ?: -1)).blockingFirst().data?.firstOrNull { it.id == titleId }?.name

    fun onEventMainThread(event: IssueUpdatedEvent) {
        downloadView.postIssueUpdated(event.issueInfo)
    }

    /** Shown again: the download state may have changed meanwhile (IssueInfo.downloadedDate). */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        downloadView.postRefresh()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    private var cover: IssueViewHolder? = null

    override fun reloadThumbnailsIfNeeded() {
        cover?.loadThumbnail()
    }

    override fun destroy() {
        loading?.dispose()
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** A built text lands in the one-slot array its component reads. */
        @JvmStatic
        fun onStringBuilt(text: String, target: Array<String?>) {
            target[0] = text
        }

        @JvmStatic
        fun runDeferredUpdate(component: LatestIssueItemStartPageComponent) {
            val loaded = component.pending ?: return
            component.pending = null
            component.setHeaderText(loaded.header)
            component.subHeaderView.text = loaded.subHeader
            component.coverHolder.removeAllViews()
            val cover = IssueViewHolder(component.context, loaded.issue, component.dp(160), null)
            component.cover = cover
            component.coverHolder.addView(cover.itemView)
            cover.loadThumbnail()
            component.downloadView.postIssue(loaded.issue)
        }
    }
}
