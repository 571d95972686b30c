/*
 * Pairs a stored payload with a reducer choice so that a SimpleContext passed to invoke is reduced
 * with that payload. Index 0 feeds a PodcastEpisodeItem to the loaded reducer, and any other index
 * feeds a ScreenScrolled action to the scroll reducer.
 */
package se.synenia.media.reader.screens.podcastepisode;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastEpisodePayloadLambda implements LambdaFunction {
    public final int index;
    public final Object payload;

    public PodcastEpisodePayloadLambda(Object obj, int i) {
        this.index = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        Object obj2 = this.payload;
        // The index selects which reducer the stored payload is passed to.
        switch (i) {
            case 0:
                // The payload's type must match the cast for its index, or invoke throws
                // ClassCastException.
                return PodcastEpisodeLoadedReducer.reduceState((PodcastEpisodeItem) obj2, (SimpleContext) obj);
            default:
                return PodcastEpisodeScrollReducer.reduceState((PodcastEpisodeAction.ScreenScrolled) obj2, (SimpleContext) obj);
        }
    }
}
