/*
 * Orbit reducer applying the result of loading a channel's details to PodcastDetailsState; Java
 * passes every state field to copy, in declaration order.
 */
package se.synenia.media.reader.screens.podcastdetails;

import java.util.List;

import kotlin.Pair;
import se.synenia.prenly.domain.model.Podcast;
import se.synenia.prenly.domain.model.net.DataResult;
import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastDetailsViewModel.loadPodcastDetails: the channel and its first page of episodes, or failed. */
public final class PodcastDetailsLoadedReducer {
    private PodcastDetailsLoadedReducer() {
    }

    @SuppressWarnings("unchecked")
    public static PodcastDetailsState reduce(DataResult result, SimpleContext context) {
        PodcastDetailsState state = (PodcastDetailsState) context.getState();
        if (!result.indicatesSuccess()) {
            // On failure the old name, description and episodes stay; only loading is cleared and
            // failed is set.
            return state.copy(state.getName(), state.getDescription(), state.getEpisodes(), false, true, state.getLoadingMore(), state.getAllLoaded(), state.getScrollVisibility());
        }
        Pair<Podcast, List<PodcastEpisodeItem>> details = (Pair<Podcast, List<PodcastEpisodeItem>>) result.getData();
        Podcast podcast = details.getFirst();
        String name = podcast.getName() != null ? podcast.getName() : podcast.getSlug();
        String description = podcast.getDescription() != null ? podcast.getDescription() : "";
        List<PodcastEpisodeItem> episodes = details.getSecond();
        // The episodes replace the list and all loading flags are cleared. allLoaded is set when
        // the first page is short: with a page of 20, 12 episodes give true and exactly 20 give
        // false.
        return state.copy(name, description, episodes, false, false, false, episodes.size() < PodcastDetailsViewModel.PAGE, state.getScrollVisibility());
    }
}
