/*
 * Holds a view model and an int so that one class can serve as two different callbacks. Index 0
 * takes an audio URL string for the queue callback, and every other index takes a SimpleContext
 * for the playing reducer.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastEpisodeViewModelLambda implements LambdaFunction {
    public final int index;
    public final PodcastEpisodeViewModel viewModel;

    public PodcastEpisodeViewModelLambda(PodcastEpisodeViewModel podcastEpisodeViewModel, int i) {
        this.index = i;
        this.viewModel = podcastEpisodeViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        PodcastEpisodeViewModel podcastEpisodeViewModel = this.viewModel;
        // The index selects which view model lambda body this instance stands for.
        switch (i) {
            case 0:
                // The argument type invoke expects depends on the index, so passing a
                // SimpleContext to an index-0 instance fails the String cast.
                return PodcastEpisodeQueueCallback.onAudioUrl(podcastEpisodeViewModel, (String) obj);
            default:
                return PodcastEpisodePlayingReducer.reduceState(podcastEpisodeViewModel, (SimpleContext) obj);
        }
    }
}
