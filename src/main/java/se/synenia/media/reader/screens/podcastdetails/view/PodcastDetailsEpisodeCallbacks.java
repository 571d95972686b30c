/*
 * Static entry points that wrap the tapped episode in OpenEpisode, PlayEpisode or PauseEpisode and
 * pass it to onAction. Each returns Kotlin's Unit so it can stand where a Kotlin function value is
 * expected.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem;
import unnamed.LambdaFunction;

/** An episode row's taps: the row opens the episode, its button plays or pauses it. */
public final class PodcastDetailsEpisodeCallbacks {
    private PodcastDetailsEpisodeCallbacks() {
    }

    /**
     * The action carries the whole row item, not only its id.
     */
    public static Object onEpisodeClick(LambdaFunction onAction, PodcastEpisodeItem episode) {
        onAction.invoke(new PodcastDetailsAction.OpenEpisode(episode));
        return Unit.INSTANCE;
    }

    public static Object onPlayClick(LambdaFunction onAction, PodcastEpisodeItem episode) {
        onAction.invoke(new PodcastDetailsAction.PlayEpisode(episode));
        return Unit.INSTANCE;
    }

    public static Object onPauseClick(LambdaFunction onAction, PodcastEpisodeItem episode) {
        onAction.invoke(new PodcastDetailsAction.PauseEpisode(episode));
        return Unit.INSTANCE;
    }
}
