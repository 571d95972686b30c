package se.synenia.media.reader.screens.podcastepisode.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeAction;

/** PodcastEpisodeScreen's default callbacks (the screen shown on its own, as in a preview): they do nothing. */
public final class PodcastEpisodeScreenDefaults {
    private PodcastEpisodeScreenDefaults() {
    }

    /**
     * Ignores every action, so the screen draws but nothing it sends takes effect.
     */
    public static Object onAction(PodcastEpisodeAction action) {
        return Unit.INSTANCE;
    }

    public static Object onClose() {
        return Unit.INSTANCE;
    }
}
