/*
 * No-argument click callback for the podcast details list. It passes its block, plus an episode
 * item or (for load-more) the screen state, to the handler chosen by index.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState;
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem;

import unnamed.LambdaFunction;
import unnamed.LambdaSupplier;

public final class PodcastDetailsEpisodeBlock implements LambdaSupplier {
    public final int index;
    public final Object value;
    public final LambdaFunction block;

    /**
     * Shortcut for index 0, the episode-click case, which always stores a PodcastEpisodeItem.
     */
    public PodcastDetailsEpisodeBlock(LambdaFunction lambdaFunction, PodcastEpisodeItem podcastEpisodeItem) {
        this.index = 0;
        this.block = lambdaFunction;
        this.value = podcastEpisodeItem;
    }

    /**
     * value must suit the index: a PodcastEpisodeItem for 0 to 2, and a PodcastDetailsState for
     * any other index.
     */
    public PodcastDetailsEpisodeBlock(LambdaFunction block, int index, Object value) {
        this.index = index;
        this.value = value;
        this.block = block;
    }

    @Override // unnamed.LambdaSupplier
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return PodcastDetailsEpisodeCallbacks.onEpisodeClick(this.block, (PodcastEpisodeItem) this.value);
            case 1:
                return PodcastDetailsEpisodeCallbacks.onPlayClick(this.block, (PodcastEpisodeItem) this.value);
            case 2:
                return PodcastDetailsEpisodeCallbacks.onPauseClick(this.block, (PodcastEpisodeItem) this.value);
            // Every index above 2 lands here. Note the argument order flips: state comes first,
            // then block.
            default:
                return PodcastDetailsScreenKt.onLoadMore((PodcastDetailsState) this.value, this.block);
        }
    }
}
