/*
 * Dispatches reducers for the podcast details screen: given a SimpleContext, it runs the reducer
 * selected by the index fixed at construction.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastDetailsLoadMoreBlock implements LambdaFunction {
    public final int index;

    public PodcastDetailsLoadMoreBlock(int index) {
        this.index = index;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        SimpleContext context = (SimpleContext) argument;
        // 0 selects loading-more and 1 selects load-more-failed. Any other value, not only 2,
        // falls through to the none-playing reducer.
        switch (this.index) {
            case 0:
                return PodcastDetailsLoadingMoreReducer.reduce(context);

            case 1:
                return PodcastDetailsLoadMoreFailedReducer.reduce(context);

            default:
                return PodcastDetailsNonePlayingReducer.reduce(context);
        }
    }
}
