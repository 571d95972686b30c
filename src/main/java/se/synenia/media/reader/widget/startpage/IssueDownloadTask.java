/*
 * Defers one of two DownloadViewHelper calls on a fixed helper and issue, so that call can be
 * handed to anything that runs a Runnable.
 */
package se.synenia.media.reader.widget.startpage;

import se.synenia.prenly.domain.model.IssueInfo;

/**
 * Runnable that forwards to one of two DownloadViewHelper actions for a fixed issue, chosen by
 * kind.
 */
public final class IssueDownloadTask implements Runnable {
    public final DownloadViewHelper helper;
    public final int kind;
    public final IssueInfo issue;

    public IssueDownloadTask(DownloadViewHelper helper, IssueInfo issue, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.issue = issue;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        IssueInfo issue = this.issue;
        DownloadViewHelper helper = this.helper;
        // Kind 0 runs updateForIssue; every other value, not just 1, falls through to
        // refreshForIssue.
        switch (kind) {
            case 0:
                DownloadViewHelper.updateForIssue(helper, issue);
                return;
            default:
                DownloadViewHelper.refreshForIssue(helper, issue);
                return;
        }
    }
}
