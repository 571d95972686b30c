/*
 * Installs the Play Store stand-in (PlayStoreStandIn) on Robolectric's device: robolectric.properties names this
 * shadow, so the app's BillingClient.newBuilder(...).build() returns the stand-in's client. After
 * PlayStoreStandIn.remove() the library's own client is built, which finds no Play Store.
 */
package playstore

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(BillingClient.Builder::class)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return reflector(BuilderReflector::class.java, builder).setListener(listener)
    }

    @Implementation
    fun build(): BillingClient =
        if (PlayStoreStandIn.present) PlayStoreStandIn.Client(listener) else reflector(BuilderReflector::class.java, builder).build()

    @ForType(BillingClient.Builder::class)
    interface BuilderReflector {
        @Direct
        fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder

        @Direct
        fun build(): BillingClient
    }

    companion object {
        @Resetter
        @JvmStatic
        fun reset() = PlayStoreStandIn.reset()
    }
}
