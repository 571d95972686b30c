/*
 * Orbit reducer storing the top bar visibility from a ScreenScrolled action. Java must pass every
 * State field to copy in declaration order, so adding a field changes each such call.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastBrowserViewModel.updateScrollState: the top bar's visibility. */
public final class PodcastBrowserScrollReducer {
    private PodcastBrowserScrollReducer() {
    }

    public static PodcastBrowserViewModel.State reduce(PodcastBrowserAction.ScreenScrolled action, SimpleContext context) {
        PodcastBrowserViewModel.State state = (PodcastBrowserViewModel.State) context.getState();
        return state.copy(state.getChannels(), state.getLoading(), state.getFailed(), action.getVisibility());
    }
}
