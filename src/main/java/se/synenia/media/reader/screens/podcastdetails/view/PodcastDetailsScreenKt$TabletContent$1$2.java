/*
 * Forwards both entry points unchanged to PodcastDetailsScreenKt$Content$1$2, so tablet and phone
 * share the same list content and scroll reporting. Only what the screen passes in differs between
 * them.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState;
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;
import unnamed.LambdaFunction;
import unnamed.LayoutScope;

/** PodcastDetailsScreen on a tablet: as on a phone (PodcastDetailsScreenKt$Content$1$2). */
public final class PodcastDetailsScreenKt$TabletContent$1$2 {
    private PodcastDetailsScreenKt$TabletContent$1$2() {
    }

    public static Object listContent(PodcastDetailsState state, LambdaFunction onAction, LayoutScope scope) {
        return PodcastDetailsScreenKt$Content$1$2.listContent(state, onAction, scope);
    }

    public static Object onVisibilityChange(LambdaFunction onAction, ConnectedScrollVisibility visibility) {
        return PodcastDetailsScreenKt$Content$1$2.onVisibilityChange(onAction, visibility);
    }
}
