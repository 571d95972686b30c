/*
 * Forwards ConnectedScrollVisibility changes, together with a stored block, to the Content or
 * TabletContent visibility handler selected by index.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;

import unnamed.LambdaFunction;

public final class PodcastDetailsVisibilityBlock implements LambdaFunction {
    public final LambdaFunction block;
    public final int index;

    public PodcastDetailsVisibilityBlock(int index, LambdaFunction block) {
        this.index = index;
        this.block = block;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object argument) {
        ConnectedScrollVisibility visibilityState = (ConnectedScrollVisibility) argument;
        // Index 0 routes to Content and every other index to TabletContent. An argument that is
        // not a ConnectedScrollVisibility throws ClassCastException.
        switch (this.index) {
            case 0:
                return PodcastDetailsScreenKt$Content$1$2.onVisibilityChange(this.block, visibilityState);
            default:
                return PodcastDetailsScreenKt$TabletContent$1$2.onVisibilityChange(this.block, visibilityState);
        }
    }
}
