package se.synenia.media.reader.fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * A bottom sheet whose Rx subscriptions end with the lifecycle event matching the one they were
 * made in (onResume → onPause, onStart → onStop, ...).
 */
abstract class RxBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Reads this fragment's lifecycle, so it can be built at construction, before onCreate.
     */
    @JvmField
    protected val scope: ScopeProvider = AndroidLifecycleScopeProvider.from(this)
}
