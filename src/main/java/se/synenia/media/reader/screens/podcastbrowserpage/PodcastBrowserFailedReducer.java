/*
 * Orbit reducer for a failed channel load: clears loading and sets failed, keeping the channels
 * and scroll visibility already in the state.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastBrowserViewModel.loadPodcasts: failed. */
public final class PodcastBrowserFailedReducer {
    private PodcastBrowserFailedReducer() {
    }

    public static PodcastBrowserViewModel.State reduce(SimpleContext context) {
        PodcastBrowserViewModel.State state = (PodcastBrowserViewModel.State) context.getState();
        return state.copy(state.getChannels(), false, true, state.getScrollVisibility());
    }
}
