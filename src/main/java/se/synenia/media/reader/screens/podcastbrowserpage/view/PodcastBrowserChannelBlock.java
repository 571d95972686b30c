/*
 * Maps a PodcastChannelItem to the key that PodcastBrowserChannelKey.of derives for it. An
 * argument of any other type fails the cast with ClassCastException.
 */
package se.synenia.media.reader.screens.podcastbrowserpage.view;

import se.synenia.media.reader.screens.podcastbrowserpage.PodcastChannelItem;

import unnamed.LambdaFunction;

public final class PodcastBrowserChannelBlock implements LambdaFunction {

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        PodcastChannelItem item = (PodcastChannelItem) argument;
        return PodcastBrowserChannelKey.of(item);
    }
}
