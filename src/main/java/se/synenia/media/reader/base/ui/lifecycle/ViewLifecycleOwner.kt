package se.synenia.media.reader.base.ui.lifecycle

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The lifecycle a view lives in (its fragment's view or its activity), with a scope bound to it. */
class ViewLifecycleOwner(private val owner: LifecycleOwner) : LifecycleOwner by owner {
    /** Cancelled when the lifecycle is destroyed. */
    val viewLifecycleScope: CoroutineScope get() = owner.lifecycleScope
}

/** The lifecycle owner of the view's tree; the view must be in a fragment's or activity's layout. */
val View.viewLifecycleOwner: ViewLifecycleOwner
    get() = ViewLifecycleOwner(findViewTreeLifecycleOwner()!!)
