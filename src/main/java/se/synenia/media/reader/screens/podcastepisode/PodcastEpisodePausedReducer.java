/*
 * Marks the episode as not playing right after the pause call, without waiting for the player's
 * state. With no episode loaded, the state is returned unchanged. Otherwise the item is rebuilt
 * field by field with isPlaying set to false.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastEpisodeViewModel.pauseEpisode: the episode no longer shows as playing. */
public final class PodcastEpisodePausedReducer {
    private PodcastEpisodePausedReducer() {
    }

    public static PodcastEpisodeViewModel.State reduceState(SimpleContext context) {
        PodcastEpisodeViewModel.State state = (PodcastEpisodeViewModel.State) context.getState();
        PodcastEpisodeItem item = state.getEpisode();
        return item == null ? state : state.copy(item.copy(item.getId(), item.getPodcastName(), item.getTitle(), item.getPublished(), item.getDescription(), false), state.getLoading(), state.getFailed(), state.getScrollVisibility());
    }
}
