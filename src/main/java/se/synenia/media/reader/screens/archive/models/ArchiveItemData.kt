package se.synenia.media.reader.screens.archive.models

import se.synenia.prenly.domain.model.IssueInfo

/** Issues as an archive list shows them: newest first. */
class ArchiveItemData(issues: List<IssueInfo>) {
    /**
     * Descending by publication date; compareValues ranks null lowest, so undated issues come
     * last.
     */
    val issues: List<IssueInfo> = issues.sortedWith { a, b -> compareValues(b.publicationDate, a.publicationDate) }

    companion object {
        /** A row's label: the issue's name, else its id. */
        @JvmStatic
        fun label(issue: IssueInfo): String = issue.name ?: issue.identifier.issueId.orEmpty()
    }
}
