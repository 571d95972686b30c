/*
 * Clears loading and sets failed, keeping any episode and the scroll visibility. copy's arguments
 * follow State's declaration order, so reordering State's fields would change what each position
 * sets.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.loadPodcast: failed; retry asks again. */
public final class PodcastEpisodeFailedReducer {
    private PodcastEpisodeFailedReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        return state.copy(state.getEpisode(), false, true, state.getScrollVisibility());
    }
}
