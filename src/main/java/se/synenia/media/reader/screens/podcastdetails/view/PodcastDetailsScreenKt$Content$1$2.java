/*
 * Java entry points behind the details screen's list. One fills the list scope through
 * detailsListItems; the other reports a new scroll visibility as a ScreenScrolled action. Both
 * return Kotlin's Unit.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState;
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;
import unnamed.LambdaFunction;
import unnamed.LayoutScope;

/** PodcastDetailsScreen's list on a phone: its content, and the top bar's visibility as it scrolls. */
public final class PodcastDetailsScreenKt$Content$1$2 {
    private PodcastDetailsScreenKt$Content$1$2() {
    }

    public static Object listContent(PodcastDetailsState state, LambdaFunction onAction, LayoutScope scope) {
        PodcastDetailsScreenKt.detailsListItems(scope, state, onAction);
        return Unit.INSTANCE;
    }

    /**
     * Every visibility value reported is forwarded; nothing here filters repeats.
     */
    public static Object onVisibilityChange(LambdaFunction onAction, ConnectedScrollVisibility visibility) {
        onAction.invoke(new PodcastDetailsAction.ScreenScrolled(visibility));
        return Unit.INSTANCE;
    }
}
