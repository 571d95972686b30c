/*
 * Forwards each PodcastEpisodeAction it receives to PodcastEpisodeScreenDefaults.onAction and
 * returns that result, for use as a standalone action handler.
 */
package se.synenia.media.reader.screens.podcastepisode.view;

import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeAction;

import unnamed.LambdaFunction;

public final class PodcastEpisodeActionLambda implements LambdaFunction {
    @Override
    public final Object invoke(Object obj) {
        return PodcastEpisodeScreenDefaults.onAction((PodcastEpisodeAction) obj);
    }
}
