package se.synenia.media.reader.screens.titlepage;

import unnamed.Callback;

/** Retry once access to a denied issue may have been granted: the page loads again. */
final class RetryAfterAccess {
    private RetryAfterAccess() {
    }

    /**
     * Only reset is called; a TitlePageFragment target reloads its page.
     */
    static void runCallback(Callback target) {
        target.reset();
    }
}
