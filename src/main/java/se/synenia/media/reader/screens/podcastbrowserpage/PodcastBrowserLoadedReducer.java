/*
 * Orbit reducer for loaded channels: the new list replaces the old one, and loading and failed are
 * cleared. The list arrives raw and is cast unchecked to PodcastChannelItem elements.
 */
package se.synenia.media.reader.screens.podcastbrowserpage;

import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastBrowserViewModel.loadPodcasts: the loaded channels replace the list. */
public final class PodcastBrowserLoadedReducer {
    private PodcastBrowserLoadedReducer() {
    }

    @SuppressWarnings("unchecked")
    public static PodcastBrowserViewModel.State reduce(List channels, SimpleContext context) {
        PodcastBrowserViewModel.State state = (PodcastBrowserViewModel.State) context.getState();
        return state.copy((List<PodcastChannelItem>) channels, false, false, state.getScrollVisibility());
    }
}
