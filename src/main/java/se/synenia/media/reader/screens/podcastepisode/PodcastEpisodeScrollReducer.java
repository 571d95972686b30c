/*
 * Replaces only scrollVisibility with the action's value. Episode, loading and failed pass
 * through, so scrolling never disturbs a load in progress.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.updateScrollState: the top bar's visibility. */
public final class PodcastEpisodeScrollReducer {
    private PodcastEpisodeScrollReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(PodcastEpisodeAction.ScreenScrolled action, SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        return state.copy(state.getEpisode(), state.getLoading(), state.getFailed(), action.getVisibility());
    }
}
