package se.synenia.media.reader.screens.titlepage;

import unnamed.Callback;

/** Retry after the access check itself failed (no connection): the page loads again. */
final class RetryAfterFailure {
    private RetryAfterFailure() {
    }

    /**
     * Only reset is called; a TitlePageFragment target reloads its page.
     */
    static void runCallback(Callback target) {
        target.reset();
    }
}
