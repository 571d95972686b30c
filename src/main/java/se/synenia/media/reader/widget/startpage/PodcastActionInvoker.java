/*
 * Packs two unrelated podcast callbacks into one LambdaFunction, casting the untyped target and
 * the input according to the kind code.
 */
package se.synenia.media.reader.widget.startpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class PodcastActionInvoker implements LambdaFunction {
    public final int kind;
    public final Object target;

    public PodcastActionInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object input) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 0 needs a PodcastStartPageViewModel target and a SimpleContext input; other kinds
        // need a PodcastStartPageComponent target and a PodcastEpisodeItem input, otherwise the
        // cast throws ClassCastException.
        switch (kind) {
            case 0:
                return PodcastAudioStateReducer.reduceAudioState((PodcastStartPageViewModel) target, (SimpleContext) input);
            default:
                return PodcastStartPageComponent.onEpisodeClicked((PodcastStartPageComponent) target, (PodcastEpisodeItem) input);
        }
    }
}
