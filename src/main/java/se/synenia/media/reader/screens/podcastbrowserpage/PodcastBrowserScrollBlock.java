/*
 * Callback that holds one captured value and an index, and on invoke passes that value plus the
 * SimpleContext to the loaded or the scroll reducer.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastBrowserScrollBlock implements LambdaFunction {
    public final Object value;
    public final int index;

    public PodcastBrowserScrollBlock(Object value, int index) {
        this.index = index;
        this.value = value;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        SimpleContext context = (SimpleContext) argument;
        // Index 0 needs value to be a List; any other index needs a ScreenScrolled action. A
        // mismatched pair throws ClassCastException at the cast.
        switch (this.index) {
            case 0:
                return PodcastBrowserLoadedReducer.reduce((List) this.value, context);

            default:
                return PodcastBrowserScrollReducer.reduce((PodcastBrowserAction.ScreenScrolled) this.value, context);
        }
    }
}
