/*
 * Orbit reducer that stops showing the paused episode as playing; it copies every episode into a
 * new list and keeps the other fields.
 */
package se.synenia.media.reader.screens.podcastdetails;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.pauseEpisode: the paused episode no longer shows as playing. */
public final class PodcastDetailsPausedReducer {
    private PodcastDetailsPausedReducer() {
    }

    public static PodcastDetailsState reduce(PodcastDetailsAction.PauseEpisode action, SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        List<PodcastEpisodeItem> items = new ArrayList<>();
        for (PodcastEpisodeItem item : state.getEpisodes()) {
            // Only a playing item whose id differs from the paused one stays playing. E.g. with A
            // playing and B not, pausing A leaves neither playing, and pausing B leaves A playing.
            boolean playing = item.isPlaying() && !item.getId().equals(action.getEpisode().getId());
            items.add(item.copy(item.getId(), item.getTitle(), item.getSubtitle(), item.getImageUrl(), item.getDuration(), playing));
        }
        return state.copy(state.getName(), state.getDescription(), items, state.getLoading(), state.getFailed(), state.getLoadingMore(), state.getAllLoaded(), state.getScrollVisibility());
    }
}
