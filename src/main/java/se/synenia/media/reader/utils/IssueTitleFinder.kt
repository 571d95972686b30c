package se.synenia.media.reader.utils

import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.Title

object IssueTitleFinder {
    /**
     * The issue's title, also set on the issue: from the title cache, which is first filled from
     * storage and then from the server (blocking) while it lacks the title.
     */
    fun getAndSaveTitleForIssue(issue: Issue): Title {
        // Refilled from storage on every call, before the lookup.
        TitleCache.fillFromStorage()
        val title = TitleCache.getTitle(issue.titleId)
            ?: TitleManagerImpl.getInstance().loadTitles().blockingFirst().data!!.first { it.id == issue.titleId }
        // The issue is changed in place as well as the title returned.
        issue.setTitle(title)
        return title
    }
}
