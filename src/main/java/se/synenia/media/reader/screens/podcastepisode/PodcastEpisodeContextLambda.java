/*
 * Wraps a reducer choice as a one-argument function over an Orbit SimpleContext. Each invoke casts
 * its argument and returns the loading, failed or paused reducer's result.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastEpisodeContextLambda implements LambdaFunction {
    public final int index;

    public PodcastEpisodeContextLambda(int i) {
        this.index = i;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object obj) {
        int i = this.index;
        SimpleContext simpleContext = (SimpleContext) obj;
        // The index selects which view model reducer this instance stands for.
        switch (i) {
            case 0:
                return PodcastEpisodeLoadingReducer.reduceState(simpleContext);
            case 1:
                return PodcastEpisodeFailedReducer.reduceState(simpleContext);
            // Every index other than 0 and 1, negatives included, falls through to the paused
            // reducer.
            default:
                return PodcastEpisodePausedReducer.reduceState(simpleContext);
        }
    }
}
