/*
 * Binds a view model and a string to one of two PodcastPlayEpisodeReducer functions and exposes
 * that function as a LambdaFunction whose input is the reducer's SimpleContext.
 */
package se.synenia.media.reader.widget.startpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PlayEpisodeInvoker implements LambdaFunction {
    public final int kind;
    public final String str;
    public final PodcastStartPageViewModel viewModel;

    public PlayEpisodeInvoker(PodcastStartPageViewModel viewModel, String str, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.str = str;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object input) {
        int kind = this.kind;
        PodcastStartPageViewModel viewModel = this.viewModel;
        String str = this.str;
        // The cast happens before the switch, so an input that is not a SimpleContext fails for
        // both kinds.
        SimpleContext simpleContext = (SimpleContext) input;
        // Kind 0 selects reducePlayingState; all other values select reducePlaybackState.
        switch (kind) {
            case 0:
                return PodcastPlayEpisodeReducer.reducePlayingState(viewModel, str, simpleContext);
            default:
                return PodcastPlayEpisodeReducer.reducePlaybackState(viewModel, str, simpleContext);
        }
    }
}
