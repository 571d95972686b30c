/*
 * No-argument callback that hands its stored block to one of two Content handlers and returns that
 * handler's result.
 */
package se.synenia.media.reader.screens.podcastbrowserpage.view;

import unnamed.LambdaFunction;
import unnamed.LambdaSupplier;

public final class PodcastBrowserContentBlock implements LambdaSupplier {
    public final int index;
    public final LambdaFunction block;

    public PodcastBrowserContentBlock(int index, LambdaFunction block) {
        this.index = index;
        this.block = block;
    }

    @Override // unnamed.LambdaSupplier
    public final Object invoke() {
        // Index 0 uses the $1$1 handler and every other index uses $1$2. The block is only passed
        // on, never called here.
        switch (this.index) {
            case 0:
                return PodcastBrowserScreenKt$Content$1$1.invoke(this.block);
            default:
                return PodcastBrowserScreenKt$Content$1$2.invoke(this.block);
        }
    }
}
