package se.synenia.media.reader.screens.podcastdetails.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;

/** PodcastDetailsScreen's default callbacks (the screen shown on its own, as in a preview): they do nothing. */
public final class ComposableSingletons$PodcastDetailsScreenKt$4 {
    private ComposableSingletons$PodcastDetailsScreenKt$4() {
    }

    public static Object onAction(PodcastDetailsAction action) {
        return Unit.INSTANCE;
    }

    public static Object invoke() {
        return Unit.INSTANCE;
    }
}
