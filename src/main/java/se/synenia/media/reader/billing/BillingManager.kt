package se.synenia.media.reader.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.billing.exception.PurchaseValidationException
import se.synenia.media.reader.billing.model.PurchaseResult
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.InAppProducts
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import unnamed.ConfigRepository
import java.util.concurrent.atomic.AtomicBoolean

/**
 * In-app purchases through Google Play Billing. Every purchase is validated by the content server
 * before it is acknowledged (subscriptions, non-consumables) or consumed (consumables); only then
 * does the purchase count. Without a reachable Play Store the connection fails, and so does every
 * purchase.
 */
class BillingManager private constructor() {
    private val updates = PublishSubject.create<Pair<BillingResult, List<Purchase>>>()
    private val purchaseInProgress = AtomicBoolean(false)

    val client: BillingClient =
        BillingClient.newBuilder(SyneniaReaderApplication.context)
            .setListener(PurchasesUpdatedListener { result, purchases -> updates.onNext(result to (purchases ?: emptyList())) })
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    fun isPurchaseInProgress(): Boolean = purchaseInProgress.get()

    /**
     * Buys [productDetails] (with [offerToken] for a subscription offer): the store's purchase
     * screen, then the server's validation, then acknowledging or consuming. Fails with
     * [PurchaseValidationException] when the server refuses the purchase.
     */
    fun initiatePurchaseFlow(
        activity: Activity,
        issueIdentifier: IssueIdentifier,
        productDetails: ProductDetails,
        offerToken: String?,
    ): Single<PurchaseResult> {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        offerToken?.let { productParams.setOfferToken(it) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build()
        val productId = productDetails.productId
        val purchased = updates.filter { (result, purchases) ->
            !result.isOk() || purchases.any { productId in it.products }
        }.firstOrError().map { (result, purchases) ->
            if (!result.isOk()) throw result.asException()
            purchases.first { productId in it.products }
        }
        return Completable.defer {
            if (!purchaseInProgress.compareAndSet(false, true)) throw IllegalStateException("A purchase is in progress")
            ensureConnected()
        }.observeOn(AndroidSchedulers.mainThread())
            .andThen(Single.defer {
                val started = client.launchBillingFlow(activity, flowParams)
                if (!started.isOk()) throw started.asException()
                purchased
            })
            .flatMap { purchase ->
                val product = products().firstOrNull { it.productName == productId }
                    ?: throw PurchaseValidationException("Unknown product $productId")
                validateAndFinish(purchase, product).toSingleDefault(PurchaseResult(issueIdentifier, purchase))
            }
            .doFinally { purchaseInProgress.set(false) }
    }

    /**
     * Validates and finishes every purchase the store holds that is paid for but not yet
     * acknowledged (e.g. when the app closed during a purchase). One failing purchase does not
     * stop the others.
     */
    fun processOutstandingPurchases(): Completable =
        ensureConnected().andThen(
            Observable.fromArray(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
                .concatMapSingle { type -> queryPurchases(type) }
                .flatMapIterable { it }
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                .concatMapCompletable { purchase ->
                    val product = products().firstOrNull { it.productName in purchase.products }
                    if (product == null) Completable.complete() else validateAndFinish(purchase, product).onErrorComplete()
                },
        )

    /** The store's details of [product] (the app config's product name is its store id). */
    fun queryProductDetails(product: InAppProducts): Single<ProductDetails> =
        ensureConnected().andThen(Single.create { emitter ->
            val query = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product.productName ?: "")
                .setProductType(purchaseTypeToProductType(product.purchaseType))
                .build()
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(query)).build()) { result, details ->
                val found = details.firstOrNull()
                if (result.isOk() && found != null) emitter.onSuccess(found) else emitter.tryOnError(result.asException())
            }
        })

    fun release() {
        client.endConnection()
        synchronized(BillingManager::class.java) { if (instance === this) instance = null }
    }

    fun buildPurchaseValidationParams(purchase: Purchase, product: InAppProducts): PurchaseValidationParams =
        PurchaseValidationParams(product.packageName ?: purchase.packageName, product.productName ?: "", purchase.purchaseToken)

    private fun validateAndFinish(purchase: Purchase, product: InAppProducts): Completable =
        Completable.create(ValidatePurchaseSource(buildPurchaseValidationParams(purchase, product)))
            .subscribeOn(Schedulers.io())
            .andThen(Completable.create(AcknowledgeOrConsumePurchaseSource(client, purchaseTypeToProductType(product.purchaseType), purchase)))

    private fun products(): List<InAppProducts> =
        KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.inAppProducts.orEmpty()
            .filter { it.active }

    private fun queryPurchases(type: String): Single<List<Purchase>> = Single.create { emitter ->
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            if (result.isOk()) emitter.onSuccess(purchases) else emitter.tryOnError(result.asException())
        }
    }

    /** Completes once the client is connected to the store; fails when it can't connect. */
    private fun ensureConnected(): Completable = Completable.create { emitter ->
        if (client.isReady) {
            emitter.onComplete()
        } else {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.isOk()) emitter.onComplete() else emitter.tryOnError(result.asException())
                }

                override fun onBillingServiceDisconnected() {
                    emitter.tryOnError(IllegalStateException("Billing service disconnected"))
                }
            })
        }
    }

    /** Has the content server validate a purchase (purchase.validate). */
    class ValidatePurchaseSource(private val params: PurchaseValidationParams) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            val response = RepositoryFactory.obtainRepo().validatePurchase(params)
            if (response.indicatesSuccess()) {
                emitter.onComplete()
            } else {
                emitter.tryOnError(PurchaseValidationException(response.error?.message, response.error))
            }
        }
    }

    /**
     * Acknowledges a subscription (once); consumes a one-time product, so the next issue can be
     * bought with it again (the server keeps what was bought).
     */
    class AcknowledgeOrConsumePurchaseSource(
        private val client: BillingClient,
        private val productType: String,
        private val purchase: Purchase,
    ) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            if (productType == BillingClient.ProductType.INAPP) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
                    if (result.isOk()) emitter.onComplete() else emitter.tryOnError(result.asException())
                }
            } else if (purchase.isAcknowledged) {
                emitter.onComplete()
            } else {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {
                    if (it.isOk()) emitter.onComplete() else emitter.tryOnError(it.asException())
                }
            }
        }
    }

    companion object {
        private var instance: BillingManager? = null

        @JvmStatic
        fun getInstance(): BillingManager =
            synchronized(BillingManager::class.java) { instance ?: BillingManager().also { instance = it } }

        /** The app config's purchase type as a store product type: "subs", else a one-time product. */
        @JvmStatic
        fun purchaseTypeToProductType(purchaseType: String?): String =
            if (purchaseType == "subs") BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
    }
}

internal fun BillingResult.isOk(): Boolean = responseCode == BillingClient.BillingResponseCode.OK

internal fun BillingResult.asException(): Exception =
    IllegalStateException("Billing: response $responseCode $debugMessage")
