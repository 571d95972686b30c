/*
 * Orbit reducer that shows no episode as playing: it copies each episode with playing false into a
 * new list and keeps the other state fields.
 */
package se.synenia.media.reader.screens.podcastdetails;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.playEpisode: asking to play an episode stops showing any as playing until the player reports it. */
public final class PodcastDetailsNonePlayingReducer {
    private PodcastDetailsNonePlayingReducer() {
    }

    public static PodcastDetailsState reduce(SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        // A new list of copies, leaving the previous state's list and items unchanged.
        List<PodcastEpisodeItem> items = new ArrayList<>();
        for (PodcastEpisodeItem item : state.getEpisodes()) {
            // Set for every item, whatever it was before.
            boolean playing = false;
            items.add(item.copy(item.getId(), item.getTitle(), item.getSubtitle(), item.getImageUrl(), item.getDuration(), playing));
        }
        return state.copy(state.getName(), state.getDescription(), items, state.getLoading(), state.getFailed(), state.getLoadingMore(), state.getAllLoaded(), state.getScrollVisibility());
    }
}
