/*
 * Receives the audio URL found for the current episode and appends it to the player's queue. The
 * entry gets the episode's id, title and channel name, the channel image or null, and a duration
 * of 0. A null URL, or no episode in the state, only logs a null error.
 */
package se.synenia.media.reader.screens.podcastepisode;

import kotlin.Unit;
import se.synenia.media.reader.audio.PlayerStateHolder;
import unnamed.ErrorLogger;

/** Callback of PodcastEpisodeViewModel.queueEpisode: the episode's audio goes to the end of the player's queue. */
public final class PodcastEpisodeQueueCallback {
    private PodcastEpisodeQueueCallback() {
    }

    public static Object onAudioUrl(PodcastEpisodeViewModel viewModel, String audioUrl) {
        PodcastEpisodeItem item = ((PodcastEpisodeViewModel.State) viewModel.getContainer().getStateFlow().getValue()).getEpisode();
        if (audioUrl == null || item == null) {
            ErrorLogger.logError(null);
        } else {
            PlayerStateHolder.INSTANCE.addPodcastToTheAudioQueue(item.getId(), audioUrl,
                PodcastEpisodePlayCallback.imageUrl(viewModel), item.getTitle(), item.getPodcastName(), 0);
        }
        return Unit.INSTANCE;
    }
}
