/*
 * Orbit reducer marking that the next episode page is loading: sets loadingMore and copies every
 * other field unchanged, including the episodes already shown.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.loadMoreEpisodes: the next page is being loaded. */
public final class PodcastDetailsLoadingMoreReducer {
    private PodcastDetailsLoadingMoreReducer() {
    }

    public static PodcastDetailsState reduce(SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        return state.copy(state.getName(), state.getDescription(), state.getEpisodes(), state.getLoading(), state.getFailed(), true, state.getAllLoaded(), state.getScrollVisibility());
    }
}
