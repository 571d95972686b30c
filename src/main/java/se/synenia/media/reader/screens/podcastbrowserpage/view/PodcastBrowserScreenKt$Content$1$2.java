package se.synenia.media.reader.screens.podcastbrowserpage.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserAction;
import unnamed.LambdaFunction;

/** Callback of PodcastBrowserScreen, the first showing: asks for the channels. */
public final class PodcastBrowserScreenKt$Content$1$2 {
    private PodcastBrowserScreenKt$Content$1$2() {
    }

    /**
     * Sends Load, unlike the retry callback's Retry; the returned Unit carries no result.
     */
    public static Object invoke(LambdaFunction onAction) {
        onAction.invoke(PodcastBrowserAction.Load.INSTANCE);
        return Unit.INSTANCE;
    }
}
