/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): attaches the notice to an activity. */
package io.didomi.sdk.lifecycle

import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.Didomi

class DidomiLifecycleHandler {
    /** Shows the notice over [activity] when consent is required and no choice is stored; waits for ready first. */
    fun b(activity: FragmentActivity) {
        val didomi = Didomi.instance
        if (!didomi.isReady) {
            didomi.onReady { b(activity) }
        } else if (didomi.isConsentRequired) {
            didomi.showNotice(activity)
        }
    }
}
