/*
 * Lets Completable subscribers wait until the billing client is connected. Each subscription is
 * either settled at once from the client's connection state or queued. The client's single setup
 * callback then completes or fails every queued emitter. Only the disconnected state starts a
 * connection, so subscribers arriving while it connects share one attempt.
 */
package se.synenia.media.reader.billing

import android.content.ComponentName
import android.content.Intent

import java.util.concurrent.ConcurrentLinkedQueue

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import unnamed.ErrorLogger

class ConnectionEnsurer(
        private val client: BillingClient
) : CompletableOnSubscribe, BillingClientStateListener {
    /**
     * Holds emitters waiting for the current setup attempt; each setup result drains the queue, so
     * a later attempt starts with none left over.
     */
    private val emitters = ConcurrentLinkedQueue<CompletableEmitter>()

    override fun subscribe(emitter: CompletableEmitter) {
        when (client.connectionState) {
            0 -> {
                emitters.add(emitter)
                // Starts the billing connection; the outcome arrives in onBillingSetupFinished
                client.startConnection(this)
            }
            // Already connecting: the emitter waits for the pending setup result without a second
            // startConnection.
            1 -> emitters.add(emitter)
            2 -> emitter.onComplete()
            3 -> emitter.onError(
                IllegalStateException("BillingClient is closed and cannot be reused")
            )
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.isOK()) {
            dispatchConnected()
        } else {
            dispatchError(result.asException())
        }
    }

    /**
     * Disconnection only logs the state and leaves queued emitters untouched.
     */
    override fun onBillingServiceDisconnected() {
        val connectionState = client.connectionState
        ErrorLogger.info(connectionState)
    }

    private fun dispatchConnected() {
        while (true) {
            val emitter = emitters.poll() ?: break
            // Disposed subscribers leave the queue without being signalled.
            if (emitter.isDisposed) continue
            try {
                emitter.onComplete()
            } catch (e: Exception) {
                ErrorLogger.error(e)
            }
        }
    }

    private fun dispatchError(exception: Exception) {
        while (true) {
            val emitter = emitters.poll() ?: break
            if (emitter.isDisposed) continue
            try {
                emitter.onError(exception)
            } catch (error: Exception) {
                // The billing failure is attached to the emitter's own exception so both reach the
                // log.
                error.addSuppressed(exception)
                ErrorLogger.error(error)
            }
        }
    }
}
