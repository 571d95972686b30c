package se.synenia.media.reader.widget.startpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/**
 * Reducers of PodcastStartPageViewModel.playEpisode. Asking to play an episode stops showing any
 * other as playing; once its audio is found, the episode shows as playing.
 */
public final class PodcastPlayEpisodeReducer {
    private PodcastPlayEpisodeReducer() {
    }

    /**
     * This reads the view model's playingEpisode, which playEpisode sets to this episode before
     * this reducer runs.
     */
    public static PodcastStartPageViewModel.State reducePlayingState(PodcastStartPageViewModel viewModel, String episodeSlug, SimpleContext context) {
        return PodcastAudioStateReducer.reduceAudioState(viewModel, context);
    }

    public static PodcastStartPageViewModel.State reducePlaybackState(PodcastStartPageViewModel viewModel, String episodeSlug, SimpleContext context) {
        // A result for an episode no longer asked for, because another was played since, leaves
        // the state unchanged.
        if (!episodeSlug.equals(viewModel.getPlayingEpisode())) {
            return (PodcastStartPageViewModel.State) context.getState();
        }
        return PodcastAudioStateReducer.reduceAudioState(viewModel, context);
    }
}
