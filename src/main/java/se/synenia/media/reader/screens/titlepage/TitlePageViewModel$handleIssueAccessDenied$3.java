package se.synenia.media.reader.screens.titlepage;

import unnamed.Callback;

/** Retry after the access check itself failed (no connection): the page loads again. */
final class TitlePageViewModel$handleIssueAccessDenied$3 {
    private TitlePageViewModel$handleIssueAccessDenied$3() {
    }

    static void runCallback(Callback target) {
        target.reset();
    }
}
