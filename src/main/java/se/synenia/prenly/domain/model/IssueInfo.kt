package se.synenia.prenly.domain.model

import org.joda.time.DateTime
import org.joda.time.LocalDate

/** What the app keeps about an issue besides its content; downloadedDate is null until downloaded. */
class IssueInfo(issue: Issue) {
    val identifier: IssueIdentifier = issue.identifier
    val titleId: Int = issue.titleId
    val insertIssues: List<InsertIssue> = issue.insertIssues
    /**
     * downloadedDate, lastReadDate and isRead are not taken from the Issue. They start null or
     * false and are set after construction.
     */
    var downloadedDate: DateTime? = null
    var lastReadDate: DateTime? = null
    var isRead: Boolean = false
    /** A download is recorded once the issue's JSON and all its images are stored, so these go together. */
    val isTextDownloaded: Boolean get() = downloadedDate != null
    val isMediaDownloaded: Boolean get() = downloadedDate != null
    @JvmField val name: String? = issue.name
    @JvmField val thumbnail: Media? = issue.thumbnail
    val publicationDate: LocalDate? = issue.publicationDate

    /**
     * Shows only identifier, name and downloadedDate.
     */
    override fun toString() = "IssueInfo($identifier, $name, downloaded $downloadedDate)"
}
