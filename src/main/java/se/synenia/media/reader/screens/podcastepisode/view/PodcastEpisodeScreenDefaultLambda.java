/*
 * Supplies a no-argument function whose invoke returns PodcastEpisodeScreenDefaults.onClose's
 * result.
 */
package se.synenia.media.reader.screens.podcastepisode.view;

import unnamed.NoArgLambdaFunction;

public final class PodcastEpisodeScreenDefaultLambda implements NoArgLambdaFunction {
    @Override
    public final Object invoke() {
        return PodcastEpisodeScreenDefaults.onClose();
    }
}
