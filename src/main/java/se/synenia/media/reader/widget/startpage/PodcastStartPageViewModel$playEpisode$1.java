package se.synenia.media.reader.widget.startpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/**
 * Reducers of PodcastStartPageViewModel.playEpisode. Asking to play an episode stops showing any
 * other as playing; once its audio is found, the episode shows as playing.
 */
public final class PodcastStartPageViewModel$playEpisode$1 {
    private PodcastStartPageViewModel$playEpisode$1() {
    }

    public static PodcastStartPageViewModel.State reducePlayingState(PodcastStartPageViewModel viewModel, String episodeSlug, SimpleContext context) {
        return PodcastStartPageViewModel$startObservingAudioState$1$3.reduceAudioState(viewModel, context);
    }

    public static PodcastStartPageViewModel.State reducePlaybackState(PodcastStartPageViewModel viewModel, String episodeSlug, SimpleContext context) {
        if (!episodeSlug.equals(viewModel.getPlayingEpisode())) {
            return (PodcastStartPageViewModel.State) context.getState();
        }
        return PodcastStartPageViewModel$startObservingAudioState$1$3.reduceAudioState(viewModel, context);
    }
}
