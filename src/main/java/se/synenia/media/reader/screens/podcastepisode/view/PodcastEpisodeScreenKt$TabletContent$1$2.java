/*
 * Hands tablet scroll-visibility changes to the phone handler, so both layouts send the same
 * ScreenScrolled action.
 */
package se.synenia.media.reader.screens.podcastepisode.view;

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;
import unnamed.LambdaFunction;

/** PodcastEpisodeScreen on a tablet: as on a phone (PodcastEpisodeScreenKt$Content$1$2). */
public final class PodcastEpisodeScreenKt$TabletContent$1$2 {
    private PodcastEpisodeScreenKt$TabletContent$1$2() {
    }

    public static Object onVisibilityChanged(LambdaFunction onAction, ConnectedScrollVisibility visibility) {
        // Returns whatever the phone handler returns, which is Unit.INSTANCE.
        return PodcastEpisodeScreenKt$Content$1$2.onVisibilityChanged(onAction, visibility);
    }
}
