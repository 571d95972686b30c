package se.synenia.media.reader.utils

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.uber.autodispose.ScopeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.rx2.asCompletable

/**
 * A view model whose subscriptions live as long as the coroutine scope it names in
 * requestScope() (its viewModelScope, cancelled in onCleared).
 */
abstract class AutoDisposeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * When this scope's job ends, everything bound through scopeProvider is disposed, so return a
     * scope that ends with the model.
     */
    abstract fun requestScope(): CoroutineScope

    /** For AutoDispose: completes, and so disposes what was bound to it, when requestScope() ends. */
    val scopeProvider: ScopeProvider = ScopeProvider {
        // Built again on each request; Unconfined starts waiting for the job at once, on the
        // calling thread.
        requestScope().coroutineContext.job.asCompletable(Dispatchers.Unconfined)
    }
}
