/*
 * Builds list content inside a LayoutScope for the podcast details screen. It takes the Content
 * path or the TabletContent path by index and passes on the state and block captured at
 * construction.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState;

import unnamed.LambdaFunction;
import unnamed.LayoutScope;

public final class PodcastDetailsContentBlock implements LambdaFunction {
    public final LambdaFunction block;
    public final PodcastDetailsState state;
    public final int index;

    public PodcastDetailsContentBlock(PodcastDetailsState podcastDetailsState, LambdaFunction block, int index) {
        this.index = index;
        this.state = podcastDetailsState;
        this.block = block;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        LayoutScope scope = (LayoutScope) argument;
        // Index 0 selects Content and every other index selects TabletContent. Both receive the
        // same state, block and scope.
        switch (this.index) {
            case 0:
                return PodcastDetailsScreenKt$Content$1$2.listContent(this.state, this.block, scope);
            default:
                return PodcastDetailsScreenKt$TabletContent$1$2.listContent(this.state, this.block, scope);
        }
    }
}
