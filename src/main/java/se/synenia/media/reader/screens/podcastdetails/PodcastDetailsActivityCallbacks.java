/*
 * Static helpers for PodcastDetailsActivity: parameters wraps the details args in a Koin
 * ParametersHolder, and close finishes the activity and returns Unit so it fits a value-returning
 * callback.
 */
package se.synenia.media.reader.screens.podcastdetails;

import kotlin.Unit;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

/** PodcastDetailsActivity's callbacks: the view model's Koin parameters, and close. */
public final class PodcastDetailsActivityCallbacks {
    private PodcastDetailsActivityCallbacks() {
    }

    public static ParametersHolder parameters(PodcastDetailsArgs args) {
        return ParametersHolderKt.parametersOf(args);
    }

    public static Object close(PodcastDetailsActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }
}
