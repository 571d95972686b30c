package se.synenia.media.reader.replica.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The replica reader's screen. The reader itself (pages, spreads, overview) is a later part; until then this screen
 * tells which issue and place it was opened at.
 */
class ReplicaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val issue = IntentCompat.getSerializableExtra(intent, EXTRA_ISSUE, IssueIdentifier::class.java)
        val destination = IntentCompat.getSerializableExtra(intent, EXTRA_DESTINATION, ReplicaSubDestination::class.java)
        setContentView(
            TextView(this).apply {
                text = "${issue?.issueId} (${issue?.titleId}): ${destination ?: "page " + intent.getIntExtra(EXTRA_PAGE, 0)}"
            },
        )
    }

    companion object {
        const val EXTRA_CONTEXT_ISSUE = "context_issue"
        const val EXTRA_ISSUE = "issue"
        const val EXTRA_DESTINATION = "destination"
        const val EXTRA_SPREAD = "spread"
        const val EXTRA_PAGE = "page"
        const val EXTRA_SEARCH_BOXES = "search_boxes"

        /** The initializer of a lazy this class holds (ServiceFactory); what it builds is not in the first commit. */
        @JvmStatic
        fun lazyInit(): Any = Any()

        @JvmStatic
        fun startActivityWithDestinationIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            destination: ReplicaSubDestination,
        ): Intent =
            Intent(context, ReplicaActivity::class.java)
                .putExtra(EXTRA_CONTEXT_ISSUE, contextIssueIdentifier)
                .putExtra(EXTRA_ISSUE, issueIdentifier)
                .putExtra(EXTRA_DESTINATION, destination)

        @JvmStatic
        fun startActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            spreadId: Int,
            pageNr: Int,
            searchBoxes: ReplicaSearchBoxes?,
        ): Intent =
            Intent(context, ReplicaActivity::class.java)
                .putExtra(EXTRA_CONTEXT_ISSUE, contextIssueIdentifier)
                .putExtra(EXTRA_ISSUE, issueIdentifier)
                .putExtra(EXTRA_SPREAD, spreadId)
                .putExtra(EXTRA_PAGE, pageNr)
                .putExtra(EXTRA_SEARCH_BOXES, searchBoxes)
    }
}
