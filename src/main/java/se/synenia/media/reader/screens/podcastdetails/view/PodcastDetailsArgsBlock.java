/*
 * No-argument callback whose index decides how its stored value is used. Index 0 passes it to
 * PodcastDetailsRetryCallback.invoke; any other index passes it to
 * PodcastDetailsScreenKt.fromArgs.
 */
package se.synenia.media.reader.screens.podcastdetails.view;

import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs;

import unnamed.LambdaFunction;
import unnamed.LambdaSupplier;

public final class PodcastDetailsArgsBlock implements LambdaSupplier {
    public final Object value;
    public final int index;

    public PodcastDetailsArgsBlock(Object value, int index) {
        this.index = index;
        this.value = value;
    }

    @Override // unnamed.LambdaSupplier
    public final Object invoke() {
        // value must be a LambdaFunction for index 0 and a PodcastDetailsArgs for any other index,
        // or the cast throws.
        switch (this.index) {
            case 0:
                return PodcastDetailsRetryCallback.invoke((LambdaFunction) this.value);

            default:
                return PodcastDetailsScreenKt.fromArgs((PodcastDetailsArgs) this.value);

        }
    }
}
