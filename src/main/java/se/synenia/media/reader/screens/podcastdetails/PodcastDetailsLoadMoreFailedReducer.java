package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.loadMoreEpisodes: loading the next page failed; it can be asked for again. */
public final class PodcastDetailsLoadMoreFailedReducer {
    private PodcastDetailsLoadMoreFailedReducer() {
    }

    public static PodcastDetailsState reduce(SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        // Only loadingMore is cleared and allLoaded is kept, so loadMoreEpisodes' guard lets the
        // same page be asked for again.
        return state.copy(state.getName(), state.getDescription(), state.getEpisodes(), state.getLoading(), state.getFailed(), false, state.getAllLoaded(), state.getScrollVisibility());
    }
}
