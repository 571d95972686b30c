/*
 * Binds an episode id and a view model so that a callback receiving an audio URL string forwards
 * all three to PodcastEpisodePlayCallback.onAudioUrl.
 */
package se.synenia.media.reader.screens.podcastepisode;

import unnamed.LambdaFunction;

public final class PlayEpisodeLambda implements LambdaFunction {
    public final String episodeId;
    public final PodcastEpisodeViewModel viewModel;

    public PlayEpisodeLambda(PodcastEpisodeViewModel podcastEpisodeViewModel, String str) {
        this.episodeId = str;
        this.viewModel = podcastEpisodeViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to String, so any other type throws ClassCastException.
        return PodcastEpisodePlayCallback.onAudioUrl(this.episodeId, this.viewModel, (String) obj);
    }
}
