package se.synenia.media.reader.activity

import android.os.Bundle
import androidx.core.os.BundleCompat
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

/** The screens that read an issue. */
abstract class ReadingModeActivity : BaseFragmentActivity() {
    /**
     * The issue a reading screen shows, read in the context of its parent issue: the identifiers come from the
     * screen's extras or saved state (setState), the issue itself once it is loaded.
     */
    class IssueContainer {
        var parentIssueIdentifier: IssueIdentifier? = null
            private set
        var issueIdentifier: IssueIdentifier? = null
            private set

        /**
         * Volatile makes an issue set on a loading thread visible to other threads. The
         * identifiers carry no such guarantee.
         */
        @Volatile
        var issue: Issue? = null

        fun setState(state: Bundle) {
            parentIssueIdentifier = BundleCompat.getSerializable(state, EXTRA_PARENT_ISSUE, IssueIdentifier::class.java)
            issueIdentifier = BundleCompat.getSerializable(state, EXTRA_ISSUE, IssueIdentifier::class.java)
            // A loaded issue survives only if it matches the restored identifier. A different or
            // missing identifier clears it, so the old issue is never shown for a new one.
            if (issue?.identifier != issueIdentifier) issue = null
        }

        companion object {
            private const val EXTRA_PARENT_ISSUE = "parent_issue"
            private const val EXTRA_ISSUE = "issue"

            /**
             * Uses the same keys setState reads, so a bundle filled here restores both
             * identifiers.
             */
            @JvmStatic
            fun putExtras(bundle: Bundle, parentIssueIdentifier: IssueIdentifier, issueIdentifier: IssueIdentifier) {
                bundle.putSerializable(EXTRA_PARENT_ISSUE, parentIssueIdentifier)
                bundle.putSerializable(EXTRA_ISSUE, issueIdentifier)
            }
        }
    }
}
