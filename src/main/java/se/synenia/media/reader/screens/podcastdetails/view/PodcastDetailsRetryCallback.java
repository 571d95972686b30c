package se.synenia.media.reader.screens.podcastdetails.view;

import kotlin.Unit;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction;
import unnamed.LambdaFunction;

/** Retry in the details list, after the channel failed to load: asks for it again. */
public final class PodcastDetailsRetryCallback {
    private PodcastDetailsRetryCallback() {
    }

    /**
     * Retry reloads the channel and its first page together.
     */
    public static Object invoke(LambdaFunction onAction) {
        onAction.invoke(PodcastDetailsAction.Retry.INSTANCE);
        return Unit.INSTANCE;
    }
}
