/*
 * Sends Retry through onAction and returns Unit, so the method can stand where a value-returning
 * callback is required.
 */
package se.synenia.media.reader.screens.podcastbrowserpage.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserAction;
import unnamed.LambdaFunction;

/** Callback of PodcastBrowserScreen, retry: asks for the channels again. */
public final class PodcastBrowserScreenKt$Content$1$1 {
    private PodcastBrowserScreenKt$Content$1$1() {
    }

    public static Object invoke(LambdaFunction onAction) {
        onAction.invoke(PodcastBrowserAction.Retry.INSTANCE);
        return Unit.INSTANCE;
    }
}
