package se.synenia.media.reader.issuemanager

import io.reactivex.Flowable
import io.reactivex.Observable
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.net.DataResult

/** The issues on the device: downloading, removing, and the state of both. */
interface IssueManager {
    /**
     * The issue need not be downloaded; its files are removed either way.
     */
    fun deleteDownloadedIssue(identifier: IssueIdentifier)

    /**
     * Progress appears in issueDownloadStatusFlow, keyed by the identifier.
     */
    fun downloadIssue(identifier: IssueIdentifier)

    /** The title's newest issues, at most limit, newest first. */
    fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>

    /** The downloaded issues, now and after each change. */
    fun downloadedIssuesStream(): Flowable<List<IssueInfo>>

    /** The issues being fetched to be opened, now and after each change. */
    fun issuesOpeningFlow(): Flowable<Set<IssueIdentifier>>

    /** The issues being downloaded with their progress in percent, now and after each change. */
    val issueDownloadStatusFlow: Flowable<Map<IssueIdentifier, Int>>
}
