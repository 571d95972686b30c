/*
 * Turns one of two three-argument calls into a LambdaFunction by fixing the first two arguments as
 * owner and argument and taking the third from invoke's input.
 */
package se.synenia.media.reader.widget.startpage;

import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import se.synenia.media.reader.databinding.StartPageComponentArticlesBinding;

import unnamed.LambdaFunction;

public final class StartPageInvoker implements LambdaFunction {
    public final Object argument;
    public final int kind;
    public final Object owner;

    public StartPageInvoker(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object input) {
        int kind = this.kind;
        Object argument = this.argument;
        Object owner = this.owner;
        // Kind 0 reduces a loaded episode list into podcast state, reading owner as the view
        // model; any other kind renders the articles UI state, reading owner as the binding and
        // argument as the adapter.
        switch (kind) {
            case 0:
                return PodcastLoadEpisodesReducer.reduceLoadedEpisodes((PodcastStartPageViewModel) owner, (List) argument, (SimpleContext) input);
            default:
                return ArticlesStartPageComponent.renderUiState((StartPageComponentArticlesBinding) owner, (ArticlesStartPageComponentAdapter) argument, (ArticlesStartPageComponentUiState) input);
        }
    }
}
