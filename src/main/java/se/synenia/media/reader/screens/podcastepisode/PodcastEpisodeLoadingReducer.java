/*
 * Sets loading and clears failed while keeping the episode already held, so a retry leaves any
 * previous item in the state.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.loadPodcast: loading. */
public final class PodcastEpisodeLoadingReducer {
    private PodcastEpisodeLoadingReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        return state.copy(state.getEpisode(), true, false, state.getScrollVisibility());
    }
}
