/*
 * Defers one of three no-argument view updates as a Runnable, casting the untyped target to the
 * class that the kind code selects.
 */
package se.synenia.media.reader.widget.startpage;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        // Kind 0 refreshes a DownloadViewHelper and kind 1 an IssueViewHolder; any other value
        // expects a LatestIssueItemStartPageComponent.
        switch (kind) {
            case 0:
                DownloadViewHelper.refreshView((DownloadViewHelper) target);
                return;
            case 1:
                IssueViewHolder.applyDeferredUpdate((IssueViewHolder) target);
                return;
            default:
                LatestIssueItemStartPageComponent.runDeferredUpdate((LatestIssueItemStartPageComponent) target);
                return;
        }
    }
}
