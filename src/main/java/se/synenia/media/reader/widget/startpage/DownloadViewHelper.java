package se.synenia.media.reader.widget.startpage;

import android.widget.TextView;

import se.synenia.media.reader.R;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.prenly.domain.model.IssueInfo;

/**
 * The download button under a single issue, driven through IssueDownloadTask and ViewActionRunnable:
 * it shows whether its issue is downloaded, and a tap downloads it (PrenlyIssueManager; the
 * IssueUpdatedEvent that follows marks it downloaded). The post methods may be called from any
 * thread; the view changes run on the main thread.
 */
public final class DownloadViewHelper {
    private final TextView button;
    private IssueInfo issue;

    public DownloadViewHelper(TextView button) {
        this.button = button;
        button.setOnClickListener(view -> PrenlyIssueManager.getInstance().downloadIssue(issue.getIdentifier()));
        refreshView(this);
    }

    /** Shows the given issue. */
    public void postIssue(IssueInfo issue) {
        button.post(new IssueDownloadTask(this, issue, 0));
    }

    /** Takes the new state of an issue, if it is the one shown. */
    public void postIssueUpdated(IssueInfo issue) {
        button.post(new IssueDownloadTask(this, issue, 1));
    }

    public void postRefresh() {
        button.post(new ViewActionRunnable(this, 0));
    }

    public static void updateForIssue(DownloadViewHelper helper, IssueInfo issue) {
        helper.issue = issue;
        refreshView(helper);
    }

    public static void refreshForIssue(DownloadViewHelper helper, IssueInfo issue) {
        if (helper.issue != null && helper.issue.getIdentifier().equals(issue.getIdentifier())) {
            updateForIssue(helper, issue);
        }
    }

    public static void refreshView(DownloadViewHelper helper) {
        boolean downloaded = helper.issue != null && helper.issue.getDownloadedDate() != null;
        helper.button.setText(downloaded ? R.string.start_page_issue_downloaded : R.string.start_page_issue_download);
        helper.button.setEnabled(helper.issue != null && !downloaded);
    }
}
