/*
 * No-argument callback bound to one value. Index 0 reads it as PodcastDetailsArgs and returns
 * parameters(value); any other index reads it as the activity and calls close on it.
 */
package se.synenia.media.reader.screens.podcastdetails;

import unnamed.LambdaSupplier;

public final class PodcastDetailsActivityBlock implements LambdaSupplier {
    public final Object value;
    public final int index;

    public PodcastDetailsActivityBlock(Object value, int index) {
        this.index = index;
        this.value = value;
    }

    @Override // unnamed.LambdaSupplier
    public final Object invoke() {
        // The type of value must match the index, or the cast throws ClassCastException.
        switch (this.index) {
            case 0:
                return PodcastDetailsActivityCallbacks.parameters((PodcastDetailsArgs) this.value);
            default:
                return PodcastDetailsActivityCallbacks.close((PodcastDetailsActivity) this.value);
        }
    }
}
