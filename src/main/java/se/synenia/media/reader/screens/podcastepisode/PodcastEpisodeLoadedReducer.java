/*
 * Puts the loaded item in the state and clears both loading and failed, so a retry that succeeds
 * hides the error. Scroll visibility is kept.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.loadPodcast: the episode is shown. */
public final class PodcastEpisodeLoadedReducer {
    private PodcastEpisodeLoadedReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(PodcastEpisodeItem item, SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        return state.copy(item, false, false, state.getScrollVisibility());
    }
}
