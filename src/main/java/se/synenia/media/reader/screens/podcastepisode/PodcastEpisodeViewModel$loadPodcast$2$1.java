package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.loadPodcast: loading. */
public final class PodcastEpisodeViewModel$loadPodcast$2$1 {
    private PodcastEpisodeViewModel$loadPodcast$2$1() {
    }

    public static PodcastEpisodeViewModel.State reduceState(SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        return state.copy(state.getEpisode(), true, false, state.getScrollVisibility());
    }
}
