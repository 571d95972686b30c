package unnamed

import androidx.compose.ui.unit.Density as DensityOwner
import androidx.compose.ui.unit.Density as ScreenDensity
import kotlinx.coroutines.sync.Mutex as SuspendLock

class DensityDelegate(delegate: DensityOwner) : ScreenDensity by delegate {

    var isSuspended = false
    var isCanceling = false
    val channel = SuspendLock(false)

    suspend fun resetFlags() {
        // The lock is taken and kept, so later awaitReady calls suspend until it is unlocked.
        channel.lock(null)
        isSuspended = false
        isCanceling = false
    }

    suspend fun awaitReady(): Boolean {
        // With either flag already set, this returns at once without touching the lock.
        if (!isSuspended && !isCanceling) {
            // Waits until the lock is free, then hands it back
            channel.lock(null)
            channel.unlock()
        }
        return isSuspended
    }
}
