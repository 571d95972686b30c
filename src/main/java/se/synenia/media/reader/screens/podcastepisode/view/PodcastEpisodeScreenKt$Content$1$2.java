/*
 * Turns a new scroll visibility into a PodcastEpisodeAction.ScreenScrolled for onAction and
 * returns Unit.INSTANCE, the value a Kotlin function returning Unit yields.
 */
package se.synenia.media.reader.screens.podcastepisode.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeAction;
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;
import unnamed.LambdaFunction;

/** PodcastEpisodeScreen on a phone: the top bar's visibility as the page scrolls. */
public final class PodcastEpisodeScreenKt$Content$1$2 {
    /**
     * Only static use; no instances.
     */
    private PodcastEpisodeScreenKt$Content$1$2() {
    }

    public static Object onVisibilityChanged(LambdaFunction onAction, ConnectedScrollVisibility visibility) {
        onAction.invoke(new PodcastEpisodeAction.ScreenScrolled(visibility));
        return Unit.INSTANCE;
    }
}
