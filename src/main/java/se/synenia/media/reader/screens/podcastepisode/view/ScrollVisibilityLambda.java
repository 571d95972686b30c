/*
 * Adapts a stored callback into a handler of ConnectedScrollVisibility values. Invoke casts its
 * argument and hands it, together with the callback, to the visibility-changed body of either the
 * Content or the TabletContent screen function, chosen by the stored index.
 */
package se.synenia.media.reader.screens.podcastepisode.view;

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility;

import unnamed.LambdaFunction;

public final class ScrollVisibilityLambda implements LambdaFunction {
    public final int index;
    /**
     * Passed through unchanged to whichever visibility handler runs; this class never calls it
     * itself.
     */
    public final LambdaFunction callback;

    public ScrollVisibilityLambda(int i, LambdaFunction lambdaFunction) {
        this.index = i;
        this.callback = lambdaFunction;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        LambdaFunction lambdaFunction = this.callback;
        ConnectedScrollVisibility connectedScrollVisibility = (ConnectedScrollVisibility) obj;
        // Index 0 is the phone layout, any other value the tablet layout.
        switch (i) {
            case 0:
                return PodcastEpisodeScreenKt$Content$1$2.onVisibilityChanged(lambdaFunction, connectedScrollVisibility);
            default:
                return PodcastEpisodeScreenKt$TabletContent$1$2.onVisibilityChanged(lambdaFunction, connectedScrollVisibility);
        }
    }
}
