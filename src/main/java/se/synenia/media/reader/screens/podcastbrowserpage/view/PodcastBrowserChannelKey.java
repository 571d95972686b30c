package se.synenia.media.reader.screens.podcastbrowserpage.view;

import se.synenia.media.reader.screens.podcastbrowserpage.PodcastChannelItem;

/** The key of a channel row in PodcastBrowserScreen's list: the channel's slug. */
public final class PodcastBrowserChannelKey {
    private PodcastBrowserChannelKey() {
    }

    public static Object of(PodcastChannelItem item) {
        // Slugs must differ across the list, because LazyColumn rejects duplicate keys.
        return item.getSlug();
    }
}
