package se.synenia.media.reader.screens.titlepage;

import unnamed.Callback;

/** Retry once access to a denied issue may have been granted: the page loads again. */
final class TitlePageViewModel$handleIssueAccessDenied$2 {
    private TitlePageViewModel$handleIssueAccessDenied$2() {
    }

    static void runCallback(Callback target) {
        target.reset();
    }
}
