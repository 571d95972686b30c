/*
 * Recomputes each episode's playing flag from two view model fields, playingEpisode and
 * playbackStarted. reduceAudioState maps every episode of the current state through withAudioState
 * and keeps the loaded and failed flags. The load reducer reuses withAudioState, so freshly loaded
 * episodes get their flag by the same rule.
 */
package se.synenia.media.reader.widget.startpage;

import java.util.ArrayList;
import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/**
 * Reducer of PodcastStartPageViewModel.startObservingAudioState: each episode is marked playing
 * when it is the view model's playing episode and its playback started.
 */
public final class PodcastAudioStateReducer {
    private PodcastAudioStateReducer() {
    }

    public static PodcastStartPageViewModel.State reduceAudioState(PodcastStartPageViewModel viewModel, SimpleContext context) {
        PodcastStartPageViewModel.State state = (PodcastStartPageViewModel.State) context.getState();
        List<PodcastEpisodeItem> items = new ArrayList<>();
        for (PodcastEpisodeItem item : state.getEpisodes()) {
            items.add(withAudioState(viewModel, item));
        }
        return state.copy(items, state.getLoaded(), state.getFailed());
    }

    static PodcastEpisodeItem withAudioState(PodcastStartPageViewModel viewModel, PodcastEpisodeItem item) {
        // Both must hold. After playEpisode, playbackStarted stays false until the player reports
        // playing, so no episode shows as playing in between. For example, with playingEpisode "a"
        // and playbackStarted false, item "a" gets false. A null playingEpisode never matches.
        boolean playing = viewModel.getPlaybackStarted() && item.getEpisodeSlug().equals(viewModel.getPlayingEpisode());
        return item.copy(item.getPodcastSlug(), item.getEpisodeSlug(), item.getEpisodeName(), playing, item.isQueued());
    }
}
