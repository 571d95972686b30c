/*
 * Single-argument callback that casts its argument to an orbit SimpleContext and passes it to a
 * reducer chosen by the index fixed at construction.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastBrowserLoadBlock implements LambdaFunction {
    public final int index;

    public PodcastBrowserLoadBlock(int index) {
        this.index = index;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        SimpleContext context = (SimpleContext) argument;
        // Index 0 selects the loading reducer; any other value, not only 1, selects the failed
        // reducer.
        switch (this.index) {
            case 0:
                return PodcastBrowserLoadingReducer.reduce(context);
            default:
                return PodcastBrowserFailedReducer.reduce(context);
        }
    }
}
