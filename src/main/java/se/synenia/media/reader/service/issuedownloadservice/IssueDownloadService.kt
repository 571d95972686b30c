package se.synenia.media.reader.service.issuedownloadservice

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime
import retrofit2.HttpException
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.event.IssueBundleDownloadFailedEvent
import se.synenia.media.reader.event.IssueFetchFailedEvent
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.event.OpenIssueEvent
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.PrenlyMediaUtils
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Media

/**
 * Fetches issues from the content server on its own threads: to open them (open), to hand them
 * to a callback (fetch), or to keep them on the device with their page images (download). One
 * job per issue; cancelJob stops it.
 */
object IssueDownloadService {
    /** Receives a fetched issue and where to open it (0: the default part, article or page). */
    fun interface OnIssueReady {
        fun onIssueReady(contextIssueIdentifier: IssueIdentifier?, issue: Issue?, partId: Int, articleId: Int, pageNr: Int)
    }

    /**
     * At most two issue jobs run at once and the rest wait in the queue. The daemon threads do not
     * keep the process alive.
     */
    private val executor = Executors.newFixedThreadPool(2) { runnable -> Thread(runnable, "issue-download").apply { isDaemon = true } }
    /**
     * The job per issue, looked up by cancelJob.
     */
    private val jobs = ConcurrentHashMap<IssueIdentifier, Future<*>>()
    private val httpClient by lazy { OkHttpClient() }
    /**
     * Each change emits a new immutable set or map, so subscribers never see one being modified.
     */
    private val opening = BehaviorProcessor.createDefault(emptySet<IssueIdentifier>())
    private val progress = BehaviorProcessor.createDefault(emptyMap<IssueIdentifier, Int>())
    /**
     * The issues whose media are being fetched; prioritizing only takes effect while an issue is
     * listed here.
     */
    private val downloading = ConcurrentHashMap<IssueIdentifier, Issue>()
    /**
     * The media ids to fetch first, per issue being downloaded; the latest call wins.
     */
    private val priorities = ConcurrentHashMap<IssueIdentifier, List<String>>()

    /** The issues being fetched to be opened. */
    val openingStream: Flowable<Set<IssueIdentifier>> get() = opening.onBackpressureLatest()

    /** The issues being downloaded, each with its progress in percent. */
    val progressStream: Flowable<Map<IssueIdentifier, Int>> get() = progress.onBackpressureLatest()

    @JvmStatic
    fun forIssue(identifier: IssueIdentifier?) = IssueSpecifier(identifier)

    /** Opens a listed issue, first recorded in the issue cache when unknown, so a denied one is offered for purchase (StartPageActivity looks it up). */
    fun open(issue: IssueInfo) {
        if (IssueInfoCache.get(issue.identifier) == null) RepositoryIssueCacheProvider.update(issue)
        forIssue(issue.identifier).open()
    }

    /** Stops the issue's job; a download stopped this way is not recorded. */
    @JvmStatic
    fun cancelJob(identifier: IssueIdentifier) {
        // cancel(true) interrupts the worker thread. A download checks the interrupt before each
        // media file.
        jobs.remove(identifier)?.cancel(true)
        setOpening(identifier, false)
        setProgress(identifier, null)
    }

    /**
     * Downloads the issue (its JSON and every page image, its thumbnail and its insert issues' thumbnails, prioritized
     * ones first) and records it as downloaded.
     */
    fun download(identifier: IssueIdentifier) {
        submit(identifier) {
            // 0% is shown while the issue itself is being fetched.
            setProgress(identifier, 0)
            try {
                // fetchIssue has already posted the reason; finally still clears the progress.
                val issue = fetchIssue(identifier) ?: return@submit
                downloading[identifier] = issue
                val media = issueMedia(issue)
                val remaining = media.toMutableList()
                val dir = File(RepositoryStorageUtilsProvider.issueMediaDir(identifier), "media").apply { mkdirs() }
                while (remaining.isNotEmpty()) {
                    if (Thread.currentThread().isInterrupted) return@submit
                    // Read again for every file, so a priority set during the download applies to
                    // the next file.
                    val wanted = priorities[identifier].orEmpty()
                    // The first remaining media, in issue order, that is in the wanted list;
                    // otherwise the next one in issue order.
                    val item = remaining.firstOrNull { it.id in wanted } ?: remaining.first()
                    remaining.remove(item)
                    downloadMedia(identifier.titleId, item, File(dir, item.id))
                    // Example: 40 media with 10 remaining gives (40 - 10) * 100 / 40 = 75. With no
                    // media the loop never runs, so this never divides by zero.
                    setProgress(identifier, (media.size - remaining.size) * 100 / media.size)
                }
                val info = IssueInfo(issue)
                // The issue is recorded as downloaded only after every media file is present.
                IssueInfoCache.setDownloaded(info, DateTime.now())
                EventBus.getDefault().post(IssueUpdatedEvent(info))
            } catch (e: Exception) {
                // A failure on an interrupted thread is treated as a cancel and not reported.
                if (!Thread.currentThread().isInterrupted) EventBus.getDefault().post(IssueBundleDownloadFailedEvent(identifier))
            } finally {
                // Runs on success, failure and cancel, so no priority or progress outlives the
                // job.
                downloading.remove(identifier)
                priorities.remove(identifier)
                setProgress(identifier, null)
            }
        }
    }

    /** Has the spread's page images (spread index in the issue) downloaded next, while the issue downloads. */
    fun prioritizeReplicaSpread(identifier: IssueIdentifier, spreadIndex: Int) {
        // Nothing happens for an issue that is not downloading or for an index outside its
        // spreads.
        val spread = downloading[identifier]?.replicaSpreads?.getOrNull(spreadIndex) ?: return
        prioritizeIssueMedia(identifier, spread.pages.mapNotNull { it.imageMedia?.id })
    }

    /** Has these media (ids) of the issue downloaded next, while the issue downloads. */
    fun prioritizeIssueMedia(identifier: IssueIdentifier, mediaIds: List<String>) {
        // Ignored unless the issue is downloading, so no stale priority waits for a later
        // download.
        if (downloading.containsKey(identifier)) priorities[identifier] = mediaIds
    }

    private fun submit(identifier: IssueIdentifier, work: () -> Unit) {
        jobs[identifier] = executor.submit {
            try {
                // The job entry is removed when the work ends, whether it returns or throws.
                work()
            } finally {
                jobs.remove(identifier)
            }
        }
    }

    /**
     * The issue from the server (the repository also stores its JSON); null after posting why
     * not: the user has no access to it, or the fetch failed.
     */
    private fun fetchIssue(identifier: IssueIdentifier, retry: Runnable = Runnable { download(identifier) }): Issue? {
        val repository = RepositoryFactory.obtainRepo()
        // Blocks the worker thread until the access check answers.
        val access = repository.checkAccess(identifier.issueId).blockingFirst()
        val accessError = access.error
        // Only a 403 asks for a subscription; the event carries retry to run the job again. Other
        // access errors go on to the issue request.
        if (accessError is HttpException && accessError.code() == 403) {
            EventBus.getDefault().post(SubscriptionRequiredEvent(identifier, retry))
            return null
        }
        val result = repository.requestIssue(identifier, true)
        if (!result.indicatesSuccess()) {
            EventBus.getDefault().post(IssueFetchFailedEvent(identifier, result.error))
            return null
        }
        return result.data
    }

    /**
     * The order is the issue thumbnail, then the page images spread by spread, then the insert
     * thumbnails. A media listed twice keeps its first place.
     */
    private fun issueMedia(issue: Issue): List<Media> =
        (listOfNotNull(issue.thumbnail) + issue.replicaSpreads.orEmpty().flatMap { it.pages }.mapNotNull { it.imageMedia } +
            issue.insertIssues.mapNotNull { it.thumbnail })
            .distinctBy { it.id }

    private fun downloadMedia(titleId: Int, media: Media, target: File) {
        // An existing file counts as done, so a repeated download skips the files it already has.
        if (target.exists()) return
        val request = Request.Builder().url(PrenlyMediaUtils.getPrenlyMediaBaseUrl(titleId) + media.id).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(retrofit2.Response.error<Any>(response.code, response.body!!))
            // Written under .part and renamed afterwards, so an interrupted copy never sits under
            // the final name.
            val partial = File(target.path + ".part")
            partial.outputStream().use { response.body!!.byteStream().copyTo(it) }
            partial.renameTo(target)
        }
    }

    /**
     * Both setters lock the same object, so two threads' read-then-emit updates cannot overwrite
     * each other.
     */
    @Synchronized
    private fun setOpening(identifier: IssueIdentifier, isOpening: Boolean) {
        // Never null, since the processor is created with a default value.
        val now = opening.value!!
        opening.onNext(if (isOpening) now + identifier else now - identifier)
    }

    @Synchronized
    private fun setProgress(identifier: IssueIdentifier, percent: Int?) {
        val now = progress.value!!
        // A null percent removes the issue from the map.
        progress.onNext(if (percent == null) now - identifier else now + (identifier to percent))
    }

    /** What to do with one issue: where to open it, who receives it, then open() or fetch(). */
    class IssueSpecifier(private val identifier: IssueIdentifier?) {
        private var callback: OnIssueReady? = null
        /**
         * A 0 in these fields means not given.
         */
        private var spreadNumber = 0
        private var pageNumber = 0
        private var articleId = 0

        /** The receiver of the fetched issue, instead of the reader being opened. */
        fun with(callback: OnIssueReady): IssueSpecifier = apply { this.callback = callback }

        /** Opens at the spread (its number in the issue), on its first listed page when given. */
        fun setPage(spreadNumber: Int?, pageNumbers: List<Int>?): IssueSpecifier = apply {
            this.spreadNumber = spreadNumber ?: 0
            // Only the first listed page is used.
            this.pageNumber = pageNumbers?.firstOrNull() ?: 0
        }

        fun setArticleId(articleId: Int): IssueSpecifier = apply { this.articleId = articleId }

        /** Fetches the issue and opens it in the reader (OpenIssueEvent), or hands it to the callback. */
        fun open() = start(open = true)

        /** Fetches the issue and hands it to the callback. */
        fun fetch() = start(open = false)

        private fun start(open: Boolean) {
            // Nothing is started for a null identifier.
            val identifier = identifier ?: return
            if (open) setOpening(identifier, true)
            submit(identifier) {
                try {
                    // The retry offered on a 403 runs the same open or fetch again.
                    val issue = fetchIssue(identifier, Runnable { start(open) }) ?: return@submit
                    // A spread number counts the issue's spreads from 1; its first page is opened
                    // unless a page was named.
                    val page = when {
                        pageNumber > 0 -> pageNumber
                        // Example: spread number 3 opens the first page of the spread at position
                        // 2. A missing spread gives 0.
                        spreadNumber > 0 -> issue.getReplicaSpreadByPosition(spreadNumber - 1)?.firstPageNumber ?: 0
                        else -> 0
                    }
                    val receiver = callback
                    if (receiver != null) {
                        // A callback takes precedence over opening. fetch() without a callback
                        // does nothing with the issue.
                        receiver.onIssueReady(identifier, issue, 0, articleId, page)
                    } else if (open) {
                        EventBus.getDefault().post(OpenIssueEvent(identifier, issue, 0, articleId, page))
                    }
                } finally {
                    // Cleared even when the fetch returns null or throws.
                    if (open) setOpening(identifier, false)
                }
            }
        }
    }
}
