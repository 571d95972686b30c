package se.synenia.media.reader.job

import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * Removes from the device the issues of titles the app no longer has (titleIds are the titles it
 * has), downloaded or not, and the issues fetched for reading but not downloaded that are older
 * than MAX_CACHED_AGE_MS. With no titles known yet nothing is removed for being of another title.
 */
class DeleteOldIssuesJob(private val titleIds: List<Int>) : Runnable {
    override fun run() {
        val downloaded = IssueInfoCache.downloadedIssues().map { it.identifier }.toSet()
        val oldest = System.currentTimeMillis() - MAX_CACHED_AGE_MS
        val titleDirs = RepositoryStorageUtilsProvider.issuesDir().listFiles().orEmpty().filter { it.isDirectory }
        for (titleDir in titleDirs) {
            // Folders that are not named by a number are skipped.
            val titleId = titleDir.name.toIntOrNull() ?: continue
            val titleGone = titleIds.isNotEmpty() && titleId !in titleIds
            // Each issue is known by its .json file; other files are left alone.
            for (issueFile in titleDir.listFiles().orEmpty().filter { it.name.endsWith(".json") }) {
                val identifier = IssueIdentifier(titleId, issueFile.name.removeSuffix(".json"))
                when {
                    // Goes through the manager, so a running download is cancelled and an
                    // IssueUpdatedEvent is posted.
                    titleGone && identifier in downloaded -> PrenlyIssueManager.getInstance().deleteDownloadedIssue(identifier)
                    // && binds tighter than ||: the title is gone, or the issue is not downloaded
                    // and is older. Downloaded issues of kept titles stay.
                    titleGone || identifier !in downloaded && issueFile.lastModified() < oldest ->
                        RepositoryStorageUtilsProvider.deleteIssueFromDisk(identifier)
                }
            }
        }
    }

    companion object {
        /**
         * 7 days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        const val MAX_CACHED_AGE_MS = 7L * 24 * 60 * 60 * 1000
    }
}
