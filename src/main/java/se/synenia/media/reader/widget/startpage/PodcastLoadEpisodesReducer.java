/*
 * Replaces the whole episode list with the loaded one. Each item first gets its playing flag from
 * the view model's current playback fields through withAudioState.
 */
package se.synenia.media.reader.widget.startpage;

import java.util.List;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

/** Reducer of PodcastStartPageViewModel.loadEpisodes: the loaded episodes replace the list. */
public final class PodcastLoadEpisodesReducer {
    private PodcastLoadEpisodesReducer() {
    }

    @SuppressWarnings("unchecked")
    public static PodcastStartPageViewModel.State reduceLoadedEpisodes(PodcastStartPageViewModel viewModel, List episodes, SimpleContext context) {
        PodcastStartPageViewModel.State state = (PodcastStartPageViewModel.State) context.getState();
        List<PodcastEpisodeItem> items = new java.util.ArrayList<>();
        for (PodcastEpisodeItem item : (List<PodcastEpisodeItem>) episodes) {
            items.add(PodcastAudioStateReducer.withAudioState(viewModel, item));
        }
        // Setting loaded to true and failed to false means a successful load after a failure
        // removes the failure line that render shows.
        return state.copy(items, true, false);
    }
}
