package se.synenia.media.reader.widget.startpage;

import se.synenia.prenly.domain.model.IssueInfo;

/**
 * Runnable that forwards to one of two DownloadViewHelper$1 actions for a fixed issue, chosen by
 * kind.
 */
public final class IssueDownloadTask implements Runnable {
    public final DownloadViewHelper$1 helper;
    public final int kind;
    public final IssueInfo issue;

    public IssueDownloadTask(DownloadViewHelper$1 helper, IssueInfo issue, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.issue = issue;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        IssueInfo issue = this.issue;
        DownloadViewHelper$1 helper = this.helper;
        // Kind 0 updates; any other value, not just 1, refreshes.
        switch (kind) {
            case 0:
                DownloadViewHelper$1.updateForIssue(helper, issue);
                return;
            default:
                DownloadViewHelper$1.refreshForIssue(helper, issue);
                return;
        }
    }
}
