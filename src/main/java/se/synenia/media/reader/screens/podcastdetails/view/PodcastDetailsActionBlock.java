/*
 * Passes a PodcastDetailsAction to PodcastDetailsScreenDefaults.onAction and returns its result.
 * An argument of any other type fails the cast.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;

import unnamed.LambdaFunction;

public final class PodcastDetailsActionBlock implements LambdaFunction {
    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        PodcastDetailsAction action = (PodcastDetailsAction) argument;
        return PodcastDetailsScreenDefaults.onAction(action);
    }
}
