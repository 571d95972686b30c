/*
 * Callback that returns whatever PodcastDetailsScreenDefaults.onClose returns; it holds no state
 * of its own.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import unnamed.LambdaSupplier;

public final class PodcastDetailsPreviewBlock implements LambdaSupplier {
    @Override // unnamed.LambdaSupplier
    public final Object invoke() {
        return PodcastDetailsScreenDefaults.onClose();
    }
}
