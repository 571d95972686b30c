/*
 * Defers a Callback to one of three static handlers, chosen by the index stored at construction,
 * so the choice can run later as a Runnable.
 */
package se.synenia.media.reader.screens.titlepage;

import unnamed.Callback;

public final class TitlePageDispatcher implements Runnable {
    public final int index;
    public final Callback target;

    public TitlePageDispatcher(Callback target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.index;
        Callback target = this.target;
        // The index selects which handler receives the target.
        switch (i) {
            case 0: {
                RetryAfterAccess.runCallback(target);
                break;
            }
            case 1: {
                RetryAfterFailure.runCallback(target);
                break;
            }
            // Any index other than 0 or 1, including negative ones, lands here.
            default: {
                TitlePageFragment.runCallback(target);
            }
        }
    }
}
