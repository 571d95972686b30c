/*
 * Orbit reducer storing the top bar visibility from a ScreenScrolled action and copying every
 * other field unchanged; Java must pass all eight fields to copy, in declaration order.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.updateScrollState: the top bar's visibility. */
public final class PodcastDetailsScrollReducer {
    private PodcastDetailsScrollReducer() {
    }

    public static PodcastDetailsState reduce(PodcastDetailsAction.ScreenScrolled action, SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        return state.copy(state.getName(), state.getDescription(), state.getEpisodes(), state.getLoading(), state.getFailed(), state.getLoadingMore(), state.getAllLoaded(), action.getVisibility());
    }
}
