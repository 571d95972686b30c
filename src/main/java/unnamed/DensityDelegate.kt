/*
 * Forwards every Density member to the delegate and adds two flags around a mutex. resetFlags
 * takes the lock and clears both flags, while awaitReady, when neither flag is set, waits for the
 * lock to be released before reporting isSuspended.
 */
package unnamed

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.sync.Mutex

class DensityDelegate(delegate: Density) : Density by delegate {

    var isSuspended = false
    var isCanceling = false
    val mutex = Mutex(false)

    suspend fun resetFlags() {
        mutex.lock(null)
        isSuspended = false
        isCanceling = false
    }

    suspend fun awaitReady(): Boolean {
        if (!isSuspended && !isCanceling) {
            // Waits until the lock is free, then hands it back
            mutex.lock(null)
            mutex.unlock()
        }
        return isSuspended
    }
}
