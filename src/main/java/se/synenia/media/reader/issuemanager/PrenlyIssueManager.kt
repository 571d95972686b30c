package se.synenia.media.reader.issuemanager

import io.reactivex.Flowable
import io.reactivex.Observable
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.net.DataResult

/** The IssueManager of the app: downloads through IssueDownloadService, kept in IssueInfoCache. */
class PrenlyIssueManager(private val repository: Repository) : IssueManager {

    /** Stops a running download too; the issue's files are removed from the device. */
    override fun deleteDownloadedIssue(identifier: IssueIdentifier) {
        // Cancelled before the files go, so a running download is not left writing into a removed
        // issue.
        IssueDownloadService.cancelJob(identifier)
        val removed = IssueInfoCache.removeDownloaded(identifier)
        // The files go even without a download record, as for an issue that was only fetched for
        // reading.
        RepositoryStorageUtilsProvider.deleteIssueFromDisk(identifier)
        // Posted only when a download record existed; the event carries the removed info.
        if (removed != null) {
            EventBus.getDefault().post(IssueUpdatedEvent(removed))
        }
    }

    /** An issue already downloaded is fetched again, so a newer version replaces it. */
    override fun downloadIssue(identifier: IssueIdentifier) = IssueDownloadService.download(identifier)

    override fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>> =
        repository.requestLatestIssues(titleId, limit)

    override fun downloadedIssuesStream(): Flowable<List<IssueInfo>> = IssueInfoCache.downloadedIssuesStream()

    override fun issuesOpeningFlow(): Flowable<Set<IssueIdentifier>> = IssueDownloadService.openingStream

    override val issueDownloadStatusFlow: Flowable<Map<IssueIdentifier, Int>>
        get() = IssueDownloadService.progressStream

    /**
     * Koin must be started before getInstance is called.
     */
    companion object {
        /** The one IssueManager of the app, from Koin. */
        @JvmStatic
        fun getInstance(): IssueManager = KoinJavaComponent.get(IssueManager::class.java)
    }
}
