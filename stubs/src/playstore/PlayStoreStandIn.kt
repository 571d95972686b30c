/*
 * Stand-in for the Play Store's billing service (com.android.vending), which can't be had under Robolectric.
 * The host installs it (robolectric.properties names ShadowBillingClientBuilder): every BillingClient the app
 * builds is a PlayStoreStandIn.Client. It sells the products in stubs/data/play-store.json and answers unpaid:
 * it holds no purchase and the buyer cancels its purchase screen. Only a test's own call adds a purchase
 * (addPurchase) or lets the next purchase screen complete (completeNextPurchase); remove() takes the store away.
 */
package playstore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

object PlayStoreStandIn {
    private const val PACKAGE = "se.synenia.media.reader"
    private val products: Map<String, JSONObject> by lazy {
        val list = JSONArray(File("stubs/data/play-store.json").readText())
        (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("productId") }
    }
    private val held = CopyOnWriteArrayList<JSONObject>()
    private val consumedTokens = CopyOnWriteArrayList<String>()
    private var nextPurchaseToken: String? = null

    /** False after remove(): the device has no Play Store, and the library's own client answers. */
    @Volatile
    var present = true
        private set

    /** A test's call: the store holds a paid purchase of [productId] (as if bought before the app started). */
    fun addPurchase(productId: String, acknowledged: Boolean = false): Purchase = hold(productId, UUID.randomUUID().toString(), acknowledged)

    /** A test's call: the buyer pays on the next purchase screen; the purchase gets [purchaseToken]. */
    fun completeNextPurchase(purchaseToken: String = UUID.randomUUID().toString()) {
        nextPurchaseToken = purchaseToken
    }

    /** A test's call: the device has no Play Store. */
    fun remove() {
        present = false
    }

    /** The purchases the store holds (consumed ones are gone). */
    fun purchases(): List<Purchase> = held.map { Purchase(it.toString(), "") }

    /** The tokens of the purchases consumed so far. */
    fun consumed(): List<String> = consumedTokens.toList()

    fun reset() {
        held.clear()
        consumedTokens.clear()
        nextPurchaseToken = null
        present = true
    }

    private fun hold(productId: String, token: String, acknowledged: Boolean): Purchase {
        val json = JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", PACKAGE)
            .put("productIds", JSONArray().put(productId)).put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1).put("acknowledged", acknowledged)
            .put("autoRenewing", products[productId]?.getString("type") == BillingClient.ProductType.SUBS)
        held += json
        return Purchase(json.toString(), "")
    }

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    /**
     * The client the app gets. Like the library's, it answers on the main thread. The library's request
     * params have no public getters; zza() etc. are its own accessors (billing 7.1.1).
     */
    class Client(private val listener: PurchasesUpdatedListener?) : BillingClient() {
        private val main = Handler(Looper.getMainLooper())
        private var state = ConnectionState.DISCONNECTED

        override fun getConnectionState(): Int = state

        override fun isReady(): Boolean = state == ConnectionState.CONNECTED

        // Always reports OK on the next main-loop turn, where the library's client fails when it
        // cannot reach the Play Store service.
        override fun startConnection(listener: BillingClientStateListener) {
            state = ConnectionState.CONNECTING
            main.post {
                state = ConnectionState.CONNECTED
                listener.onBillingSetupFinished(result(BillingResponseCode.OK))
            }
        }

        override fun endConnection() {
            state = ConnectionState.CLOSED
        }

        // Like the other queries here, this answers whether or not the client is connected, where
        // the library's gives SERVICE_DISCONNECTED.
        override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
            val details = (params.zza() as List<*>).mapNotNull { products[(it as QueryProductDetailsParams.Product).zza()] }
                .filter { it.getString("type") == params.zzb() }
                .map { json -> ProductDetails::class.java.getDeclaredConstructor(String::class.java).also { it.isAccessible = true }.newInstance(json.toString()) }
            main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), details) }
        }

        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            val type = params.zza()
            val purchases = purchases().filter { products[it.products.first()]?.getString("type") == type }
            main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases) }
        }

        /** The purchase screen: cancelled by the buyer, unless a test let this purchase complete. */
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            // No screen is shown and OK comes back at once; the library's client opens the Play
            // Store purchase screen.
            val product = (params.zzh().first() as BillingFlowParams.ProductDetailsParams).zza().productId
            val token = nextPurchaseToken
            nextPurchaseToken = null
            main.post {
                if (token == null) {
                    listener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The buyer cancelled"), null)
                } else {
                    listener?.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(hold(product, token, false)))
                }
            }
            return result(BillingResponseCode.OK)
        }

        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            val found = held.firstOrNull { it.getString("purchaseToken") == params.purchaseToken }
            if (found != null) {
                held -= found
                consumedTokens += params.purchaseToken
            }
            val code = if (found != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
            main.post { listener.onConsumeResponse(result(code), params.purchaseToken) }
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            val found = held.firstOrNull { it.getString("purchaseToken") == params.purchaseToken }
            found?.put("acknowledged", true)
            val code = if (found != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
            main.post { listener.onAcknowledgePurchaseResponse(result(code)) }
        }

        // Every feature is refused here, where the library's client asks the store and returns OK
        // for supported ones.
        override fun isFeatureSupported(feature: String): BillingResult = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

        // Not called by the app.
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unsupported()
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unsupported()
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unsupported()
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = unsupported()
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unsupported()
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unsupported()
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unsupported()
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unsupported()
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unsupported()
        override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unsupported()
        override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unsupported()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unsupported()

        // Throws on the calling thread, where the library's client answers through the listener.
        private fun unsupported(): Nothing = throw UnsupportedOperationException("not offered by the stand-in store")
    }
}
