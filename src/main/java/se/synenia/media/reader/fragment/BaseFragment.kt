package se.synenia.media.reader.fragment

import androidx.fragment.app.Fragment
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import se.synenia.media.reader.thread.EventBus

/**
 * The app's fragments: subscriptions made with [lifecycleScopeProvider] end with the matching lifecycle event; while
 * resumed, the fragment gets the EventBus's events in its onEvent and onEventMainThread methods.
 */
open class BaseFragment : Fragment() {
    /**
     * Built at construction from this fragment's lifecycle, so it is usable from onCreate on.
     */
    @JvmField
    protected val lifecycleScopeProvider: ScopeProvider = AndroidLifecycleScopeProvider.from(this)

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the fragment is registered once per resume.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
