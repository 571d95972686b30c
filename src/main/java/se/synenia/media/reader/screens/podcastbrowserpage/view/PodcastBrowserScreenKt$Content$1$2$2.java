package se.synenia.media.reader.screens.podcastbrowserpage.view;

import se.synenia.media.reader.screens.podcastbrowserpage.PodcastChannelItem;

/** The key of a channel row in PodcastBrowserScreen's list: the channel's slug. */
public final class PodcastBrowserScreenKt$Content$1$2$2 {
    private PodcastBrowserScreenKt$Content$1$2$2() {
    }

    public static Object invoke(PodcastChannelItem item) {
        return item.getSlug();
    }
}
