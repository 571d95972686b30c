package se.synenia.media.reader.billing

import android.content.ComponentName
import android.content.Intent

import java.util.concurrent.ConcurrentLinkedQueue

import unnamed.hp6
import unnamed.hs7
import unnamed.kn0
import unnamed.nn0
import unnamed.oq7
import unnamed.os7
import unnamed.q28
import unnamed.r10
import unnamed.s10
import unnamed.t10
import unnamed.up7
import unnamed.wn0
import unnamed.z10

/**
 * Completes waiting subscribers once the billing client is connected, or fails them with the setup
 * error.
 */
class ConnectionEnsurer(
        private val client: r10
) : wn0, t10 {
    /**
     * Emitters queued while a connection is in progress; they are drained when setup finishes.
     */
    private val emitters = ConcurrentLinkedQueue<nn0>()

    override fun subscribe(emitter: nn0) {
        // A state of 1 means setup is in progress and 3 means closed, as the log messages show; at
        // 2 the emitter completes at once.
        when ((client as s10).a) {
            0 -> {
                // Queued before setup starts, so a result that arrives synchronously still reaches
                // this emitter.
                emitters.add(emitter)
                // Starts the billing connection; the outcome arrives in onBillingSetupFinished
                val billingClient = client as s10
                if (billingClient.a()) {
                    up7.d("BillingClient", "Service connection is valid. No need to re-initialize.")
                    billingClient.h(hs7.b(6))
                    // An already valid connection is reported as a success without binding again.
                    onBillingSetupFinished(os7.i)
                } else {
                    val result: z10
                    val failure: q28
                    if (billingClient.a == 1) {
                        up7.e("BillingClient", "Client is already in the process of connecting to billing service.")
                        result = os7.d
                        failure = hs7.a(37, 6, result)
                    } else if (billingClient.a != 3) {
                        // Marks setup as in progress before binding, so later subscribers queue
                        // instead of starting a second bind.
                        billingClient.a = 1
                        up7.d("BillingClient", "Starting in-app billing setup.")
                        // This ensurer is passed as the listener, so the bound service reports
                        // back through onBillingSetupFinished.
                        billingClient.h = oq7(billingClient, this)
                        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                        intent.setPackage("com.android.vending")
                        val services = billingClient.e.packageManager.queryIntentServices(intent, 0)
                        var reason = 1
                        if (services != null && services.isNotEmpty()) {
                            val serviceInfo = services[0].serviceInfo
                            if (serviceInfo != null) {
                                val packageName = serviceInfo.packageName
                                val name = serviceInfo.name
                                // Binds only to the service from the com.android.vending package;
                                // any other match is treated as unavailable.
                                if ("com.android.vending" == packageName && name != null) {
                                    val component = ComponentName(packageName, name)
                                    val serviceIntent = Intent(intent)
                                    serviceIntent.component = component
                                    serviceIntent.putExtra("playBillingLibraryVersion", billingClient.b)
                                    if (billingClient.e.bindService(serviceIntent, billingClient.h, 1)) {
                                        up7.d("BillingClient", "Service was bonded successfully.")
                                        // The result of a successful bind arrives later through
                                        // the listener, so the emitter stays queued.
                                        return
                                    }
                                    up7.e("BillingClient", "Connection to Billing service is blocked.")
                                    reason = 39
                                } else {
                                    up7.e("BillingClient", "The device doesn't have valid Play Store.")
                                    reason = 40
                                }
                            }
                        } else {
                            reason = 41
                        }
                        // When binding is not possible, the state returns to 0 so a later
                        // subscribe can try again.
                        billingClient.a = 0
                        up7.d("BillingClient", "Billing service unavailable on device.")
                        result = os7.c
                        failure = hs7.a(reason, 6, result)
                    } else {
                        up7.e("BillingClient",
                                "Client was already closed and can't be reused. Please create another instance.")
                        result = os7.j
                        failure = hs7.a(38, 6, result)
                    }
                    // Records the failure, then fails all queued emitters with the result.
                    billingClient.g(failure)
                    onBillingSetupFinished(result)
                }
            }
            // Setup is already running, so the emitter just waits for its result.
            1 -> emitters.add(emitter)
            2 -> (emitter as kn0).a()
            3 -> (emitter as kn0).b(
                IllegalStateException("BillingClient is closed and cannot be reused")
            )
        }
    }

    /**
     * Notifies and empties every queued emitter, whether setup succeeded or failed.
     */
    override fun onBillingSetupFinished(result: z10) {
        if (result.isOK()) {
            dispatchConnected()
        } else {
            dispatchError(result.asException())
        }
    }

    override fun onBillingServiceDisconnected() {
        val connectionState = (client as s10).a
        hp6.i()
    }

    /**
     * Emitters that were disposed while waiting are skipped; an error thrown by one emitter does
     * not stop the others.
     */
    private fun dispatchConnected() {
        while (true) {
            val emitter = emitters.poll() ?: break
            if ((emitter as kn0).isDisposed) continue
            try {
                emitter.a()
            } catch (e: Exception) {
                hp6.f()
            }
        }
    }

    private fun dispatchError(exception: Exception) {
        while (true) {
            val emitter = emitters.poll() ?: break
            if ((emitter as kn0).isDisposed) continue
            try {
                emitter.b(exception)
            } catch (error: Exception) {
                // The setup error is attached to the emitter's own error so neither is lost.
                error.addSuppressed(exception)
                hp6.f()
            }
        }
    }
}
