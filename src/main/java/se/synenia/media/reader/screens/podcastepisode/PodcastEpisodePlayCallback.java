package se.synenia.media.reader.screens.podcastepisode;

import kotlin.Unit;
import se.synenia.media.reader.audio.PlayerStateHolder;
import unnamed.ErrorLogger;

/** Callback of PodcastEpisodeViewModel.playEpisode: the player plays the episode's audio once its URL is found. */
public final class PodcastEpisodePlayCallback {
    private PodcastEpisodePlayCallback() {
    }

    /**
     * episodeId is fixed when play was pressed. Title and channel are read from the state when the
     * URL arrives. A missing URL or episode is only logged.
     */
    public static Object onAudioUrl(String episodeId, PodcastEpisodeViewModel viewModel, String audioUrl) {
        PodcastEpisodeItem item = ((PodcastEpisodeViewModel.State) viewModel.getContainer().getStateFlow().getValue()).getEpisode();
        if (audioUrl == null || item == null) {
            ErrorLogger.logError(null);
        } else {
            PlayerStateHolder.INSTANCE.playExternalAudio(episodeId, audioUrl, imageUrl(viewModel), item.getTitle(), item.getPodcastName(), 0);
        }
        return Unit.INSTANCE;
    }

    /** The channel's image given to the screen, or none. */
    static String imageUrl(PodcastEpisodeViewModel viewModel) {
        // An empty podcastImageUrl becomes null, so the player is given no image.
        return viewModel.getPodcastImageUrl().isEmpty() ? null : viewModel.getPodcastImageUrl();
    }
}
