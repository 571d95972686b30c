/*
 * Orbit reducer starting a channel load: sets loading and clears failed, so a retry hides the
 * error while the channels already shown stay in the state.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastBrowserViewModel.loadPodcasts: loading, not failed. */
public final class PodcastBrowserLoadingReducer {
    private PodcastBrowserLoadingReducer() {
    }

    public static PodcastBrowserViewModel.State reduce(SimpleContext context) {
        PodcastBrowserViewModel.State state = (PodcastBrowserViewModel.State) context.getState();
        return state.copy(state.getChannels(), true, false, state.getScrollVisibility());
    }
}
