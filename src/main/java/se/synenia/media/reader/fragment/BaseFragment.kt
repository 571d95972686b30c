package se.synenia.media.reader.fragment

import androidx.fragment.app.Fragment
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/** The app's fragments: subscriptions made with [lifecycleScopeProvider] end with the matching lifecycle event. */
open class BaseFragment : Fragment() {
    @JvmField
    protected val lifecycleScopeProvider: ScopeProvider = AndroidLifecycleScopeProvider.from(this)
}
