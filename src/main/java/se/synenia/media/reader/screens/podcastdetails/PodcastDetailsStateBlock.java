/*
 * Pairs a captured value with an index and, given a SimpleContext, runs the matching podcast
 * details reducer with that value and context.
 */
package se.synenia.media.reader.screens.podcastdetails;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import se.synenia.prenly.domain.model.net.DataResult;

import unnamed.LambdaFunction;

public final class PodcastDetailsStateBlock implements LambdaFunction {
    public final Object value;
    public final int index;

    public PodcastDetailsStateBlock(Object value, int index) {
        this.index = index;
        this.value = value;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        SimpleContext context = (SimpleContext) argument;
        // The cast on value depends on the index: 0 expects a DataResult, 1 a PauseEpisode action,
        // 2 the view model, and any other index a ScreenScrolled action. A wrong pairing throws
        // ClassCastException.
        switch (this.index) {
            case 0:
                return PodcastDetailsLoadedReducer.reduce((DataResult) this.value, context);

            case 1:
                return PodcastDetailsPausedReducer.reduce((PodcastDetailsAction.PauseEpisode) this.value, context);

            case 2:
                return PodcastDetailsPlayingReducer.reduce((PodcastDetailsViewModel) this.value, context);

            default:
                return PodcastDetailsScrollReducer.reduce((PodcastDetailsAction.ScreenScrolled) this.value, context);
        }
    }
}
