package se.synenia.media.reader.screens.startpage

import android.net.Uri
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ScreenDestination

/** Where the start page goes next: a tab, a web tab with a link, a screen, or an issue in the reader. */
sealed interface StartPageDestination {
    data class Tab(val index: Int) : StartPageDestination

    data class CustomTab(val index: Int, val link: Uri?) : StartPageDestination

    data class Screen(val destination: ScreenDestination) : StartPageDestination

    /**
     * searchBoxes alone has a default; replicaDestination follows it, so omitting searchBoxes
     * needs named arguments.
     */
    data class Replica(
        val contextIssueIdentifier: IssueIdentifier,
        val issue: Issue,
        val partId: Int,
        val articleId: Int,
        val pageNr: Int,
        val searchBoxes: ReplicaSearchBoxes? = null,
        val replicaDestination: ReplicaSubDestination?,
    ) : StartPageDestination
}
