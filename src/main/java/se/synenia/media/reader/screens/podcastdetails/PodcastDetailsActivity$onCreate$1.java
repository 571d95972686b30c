package se.synenia.media.reader.screens.podcastdetails;

import kotlin.Unit;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

/** PodcastDetailsActivity's callbacks: the view model's Koin parameters, and close. */
public final class PodcastDetailsActivity$onCreate$1 {
    private PodcastDetailsActivity$onCreate$1() {
    }

    public static ParametersHolder fromArgs(PodcastDetailsArgs args) {
        return ParametersHolderKt.parametersOf(args);
    }

    public static Object fromActivity(PodcastDetailsActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }
}
