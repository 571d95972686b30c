package se.synenia.media.reader.database

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.joda.time.DateTime
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

/**
 * The issues the app knows: those listed or fetched in this run (RepositoryIssueCacheProvider) and
 * the downloaded ones, whose identifiers and download dates are kept in a file so they outlive the
 * process; their details come from the issue JSON stored beside them.
 */
object IssueInfoCache {
    /**
     * Kept under filesDir, so it lasts until the app's data is cleared.
     */
    private const val DOWNLOADED_FILE = "downloaded_issues.json"

    /**
     * downloaded holds DateTime.toString() and is read back with DateTime.parse.
     */
    @Serializable
    private data class DownloadedEntry(val titleId: Int, val issueId: String, val downloaded: String)

    private val entrySerializer = ListSerializer(DownloadedEntry.serializer())
    private val downloadedFile get() = File(SyneniaReaderApplication.context.filesDir, DOWNLOADED_FILE)
    private var downloaded: BehaviorProcessor<List<IssueInfo>>? = null
    /**
     * The file the list was loaded from; a different file makes processor() load again.
     */
    private var loadedFrom: File? = null

    /** The issue's info; null for an issue neither listed in this run nor downloaded. */
    @JvmStatic
    fun get(identifier: IssueIdentifier?): IssueInfo? {
        if (identifier == null) return null
        // The run's cache is asked first; the first downloadedIssues() call may read the file.
        return RepositoryIssueCacheProvider.get(identifier) ?: downloadedIssues().find { it.identifier == identifier }
    }

    /** A writer for the issue's info; its commit does nothing for an unknown issue. */
    fun getWriter(identifier: IssueIdentifier): Writer = Writer(get(identifier))

    /** Changes to an issue's info, made together by commit. */
    class Writer(private val issueInfo: IssueInfo?) {
        private var lastReadDate: DateTime? = null
        private var read: Boolean? = null

        fun setLastReadDate(date: DateTime): Writer = apply { lastReadDate = date }

        fun setRead(read: Boolean): Writer = apply { this.read = read }

        fun commit() {
            // Changes the IssueInfo object itself; nothing is written to disk.
            val info = issueInfo ?: return
            lastReadDate?.let { info.lastReadDate = it }
            read?.let { info.isRead = it }
        }
    }

    /** The downloaded issues now, in the order they were downloaded. */
    @Synchronized
    fun downloadedIssues(): List<IssueInfo> = processor().value!!

    /** The downloaded issues, now and after each change. */
    fun downloadedIssuesStream(): Flowable<List<IssueInfo>> = processor().onBackpressureLatest()

    /** Records the issue, whose JSON is on disk, as downloaded at date (replacing an earlier record). */
    @Synchronized
    fun setDownloaded(issueInfo: IssueInfo, date: DateTime) {
        // Set before the run's cache is updated, so both hold the same dated object.
        issueInfo.downloadedDate = date
        RepositoryIssueCacheProvider.update(issueInfo)
        // Dropping then appending moves a downloaded-again issue to the end of the list.
        save(downloadedIssues().filter { it.identifier != issueInfo.identifier } + issueInfo)
    }

    /** Forgets the issue's download; returns its info, or null when it was not downloaded. */
    @Synchronized
    fun removeDownloaded(identifier: IssueIdentifier): IssueInfo? {
        val removed = downloadedIssues().find { it.identifier == identifier } ?: return null
        // Cleared on the object itself, which every other holder of it also sees.
        removed.downloadedDate = null
        save(downloadedIssues().filter { it.identifier != identifier })
        return removed
    }

    /** Read again when the file is another one (a new application instance, as under Robolectric). */
    @Synchronized
    private fun processor(): BehaviorProcessor<List<IssueInfo>> {
        val file = downloadedFile
        // Files compare by path, so a new filesDir discards the list loaded before.
        return downloaded?.takeIf { file == loadedFrom }
            ?: BehaviorProcessor.createDefault(load()).also { downloaded = it; loadedFrom = file }
    }

    private fun save(issues: List<IssueInfo>) {
        // An issue without issueId makes this throw before anything is written.
        val entries = issues.map { DownloadedEntry(it.titleId, it.identifier.issueId!!, it.downloadedDate.toString()) }
        downloadedFile.writeText(Json.encodeToString(entrySerializer, entries))
        // Listeners hear the list only after the file is written; a failed write reaches neither.
        processor().onNext(issues)
    }

    /** Entries whose issue JSON is gone (or unreadable) are left out. */
    private fun load(): List<IssueInfo> {
        val file = downloadedFile
        // No file yet means no downloads.
        if (!file.exists()) return emptyList()
        // A decoding failure is not caught here; only each issue's load is guarded.
        return Json.decodeFromString(entrySerializer, file.readText()).mapNotNull { entry ->
            val identifier = IssueIdentifier(entry.titleId, entry.issueId)
            runCatching { RepositoryStorageUtilsProvider.loadIssueFromDisk(identifier) }.getOrNull()?.let { issue ->
                (RepositoryIssueCacheProvider.get(identifier) ?: IssueInfo(issue)).apply {
                    downloadedDate = DateTime.parse(entry.downloaded)
                    RepositoryIssueCacheProvider.update(this)
                }
            }
        }
    }
}
