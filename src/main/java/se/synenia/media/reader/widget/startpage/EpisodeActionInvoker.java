/*
 * Wraps one of two episode callbacks as a LambdaFunction, choosing the target by a kind code fixed
 * at construction and passing the captured episode along with the call's input.
 */
package se.synenia.media.reader.widget.startpage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import unnamed.LambdaFunction;

public final class EpisodeActionInvoker implements LambdaFunction {
    public final PodcastEpisodeItem episode;
    public final int kind;

    public EpisodeActionInvoker(PodcastEpisodeItem episode, int kind) {
        this.kind = kind;
        this.episode = episode;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object input) {
        int kind = this.kind;
        PodcastEpisodeItem episode = this.episode;
        // Kind 0 casts the input to SimpleContext for the pause reducer; any other kind casts it
        // to String for the queue mapper, so an input of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                return PodcastPauseEpisodeReducer.reducePaused(episode, (SimpleContext) input);
            default:
                return PodcastQueueEpisodeMapper.onEpisodeQueued(episode, (String) input);
        }
    }
}
