package se.synenia.media.reader.screens.podcastdetails.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;

/** PodcastDetailsScreen's default callbacks (the screen shown on its own, as in a preview): they do nothing. */
public final class PodcastDetailsScreenDefaults {
    private PodcastDetailsScreenDefaults() {
    }

    /**
     * Ignores every action, so the screen can be shown with no view model.
     */
    public static Object onAction(PodcastDetailsAction action) {
        return Unit.INSTANCE;
    }

    public static Object onClose() {
        return Unit.INSTANCE;
    }
}
