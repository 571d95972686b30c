/*
 * Copies the episode list and clears the playing flag only on items whose slug matches the paused
 * episode. All other items pass through as the same objects, and the loaded and failed flags are
 * kept.
 */
package se.synenia.media.reader.widget.startpage;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastStartPageViewModel.pauseEpisode: the episode no longer shows as playing. */
public final class PodcastPauseEpisodeReducer {
    private PodcastPauseEpisodeReducer() {
    }

    public static PodcastStartPageViewModel.State reducePaused(PodcastEpisodeItem episode, SimpleContext context) {
        PodcastStartPageViewModel.State state = (PodcastStartPageViewModel.State) context.getState();
        List<PodcastEpisodeItem> items = new ArrayList<>();
        for (PodcastEpisodeItem item : state.getEpisodes()) {
            // Matching is by slug alone, so the item from an older render still finds its episode.
            boolean paused = item.getEpisodeSlug().equals(episode.getEpisodeSlug());
            items.add(paused ? item.copy(item.getPodcastSlug(), item.getEpisodeSlug(), item.getEpisodeName(), false, item.isQueued()) : item);
        }
        return state.copy(items, state.getLoaded(), state.getFailed());
    }
}
