/*
 * Orbit reducer that marks as playing each episode whose id matches the view model's playing
 * episode id, and no others, in a new list of copies.
 */
package se.synenia.media.reader.screens.podcastdetails;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.startObservingAudioState: the episode the player plays is marked playing. */
public final class PodcastDetailsPlayingReducer {
    private PodcastDetailsPlayingReducer() {
    }

    public static PodcastDetailsState reduce(PodcastDetailsViewModel viewModel, SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        List<PodcastEpisodeItem> items = new ArrayList<>();
        for (PodcastEpisodeItem item : state.getEpisodes()) {
            // Recomputed for every item, so an episode shown as playing before loses the mark once
            // the id moves; with a null playing id, equals returns false for all.
            boolean playing = item.getId().equals(viewModel.getPlayingEpisodeId());
            items.add(item.copy(item.getId(), item.getTitle(), item.getSubtitle(), item.getImageUrl(), item.getDuration(), playing));
        }
        return state.copy(state.getName(), state.getDescription(), items, state.getLoading(), state.getFailed(), state.getLoadingMore(), state.getAllLoaded(), state.getScrollVisibility());
    }
}
