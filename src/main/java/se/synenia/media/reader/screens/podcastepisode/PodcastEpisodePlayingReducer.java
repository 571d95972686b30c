/*
 * Recomputes isPlaying from the view model's playingEpisodeId after each player state. A
 * playingEpisodeId of "ep-7" with item id "ep-7" gives true, and a null id gives false because
 * equals(null) is false. With no episode loaded, the state is returned unchanged.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.startObservingAudioState: the episode shows as playing while the player plays it. */
public final class PodcastEpisodePlayingReducer {
    private PodcastEpisodePlayingReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(PodcastEpisodeViewModel viewModel, SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        PodcastEpisodeItem item = state.getEpisode();
        return item == null ? state : state.copy(item.copy(item.getId(), item.getPodcastName(), item.getTitle(), item.getPublished(), item.getDescription(), item.getId().equals(viewModel.getPlayingEpisodeId())), state.getLoading(), state.getFailed(), state.getScrollVisibility());
    }
}
