package se.synenia.media.reader.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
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
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.billing.exception.PurchaseValidationException
import se.synenia.media.reader.billing.model.PurchaseResult
import se.synenia.media.reader.billing.model.SubscriptionOffer
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.InAppProducts
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import unnamed.ConfigRepository
import unnamed.ErrorLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * In-app purchases through Google Play Billing. Every purchase is validated by the content server
 * before it is acknowledged (subscriptions) or consumed (one-time products); only then does the
 * purchase count. Every store call waits for the one connection [ConnectionEnsurer] keeps; without
 * a reachable Play Store it fails, and so does every purchase.
 */
class BillingManager private constructor() {
    /**
     * Store results reach this only while purchaseInProgress is set. It has no replay, so the
     * purchase flow must be subscribed before the store answers.
     */
    private val updates = PublishSubject.create<Pair<BillingResult, List<Purchase>>>()
    /**
     * Allows one purchase at a time, and decides whether onPurchasesUpdated hands updates to the
     * running flow.
     */
    private val purchaseInProgress = AtomicBoolean(false)

    /**
     * Pending purchases must be enabled for one-time products. Such a purchase arrives PENDING and
     * is finished later through onPurchasesUpdated.
     */
    val client: BillingClient =
        BillingClient.newBuilder(SyneniaReaderApplication.context)
            .setListener(PurchasesUpdatedListener { result, purchases -> onPurchasesUpdated(result, purchases.orEmpty()) })
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    /**
     * A single connection, shared by every query and purchase of this instance.
     */
    private val connection = ConnectionEnsurer(client)

    fun isPurchaseInProgress(): Boolean = purchaseInProgress.get()

    /**
     * Buys [productDetails] (with [offerToken] for a subscription offer): the store's purchase
     * screen, then the server's validation, then acknowledging or consuming. Fails with the store's
     * error (the buyer cancelled) or with [PurchaseValidationException] when the server refuses it.
     */
    fun initiatePurchaseFlow(
        activity: Activity,
        issueIdentifier: IssueIdentifier,
        productDetails: ProductDetails,
        offerToken: String?,
    ): Single<PurchaseResult> {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        // Only subscription offers have a token; one-time products pass null.
        offerToken?.let { productParams.setOfferToken(it) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build()
        // Nothing listens until it is subscribed after launchBillingFlow. A store error, such as a
        // cancelled purchase, fails the whole flow. Pending purchases are skipped, so it waits for
        // one that is paid.
        val purchased = updates.concatMap { (result, purchases) ->
            if (!result.isOK()) throw result.asException()
            Observable.fromIterable(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
                .map { PurchaseResult(issueIdentifier, it) }
        }.filter(InitiatePurchaseFlowFilter(productDetails)).firstOrError()
        return Completable.defer {
            // A second purchase started while one runs fails at once.
            if (!purchaseInProgress.compareAndSet(false, true)) throw IllegalStateException("A purchase is in progress")
            ensureConnected()
        }.observeOn(AndroidSchedulers.mainThread())
            .andThen(Single.defer {
                // Runs on the main thread, as the store's listener does, so the subscription to
                // purchased is in place before any result of this flow arrives.
                val started = client.launchBillingFlow(activity, flowParams)
                if (!started.isOK()) throw started.asException()
                purchased
            })
            .flatMap { result ->
                Completable.wrap(ProcessOutstandingPurchasesMapper(products(), this).apply(result.purchase)).toSingleDefault(result)
            }
            .doFinally { purchaseInProgress.set(false) }
    }

    /**
     * Validates and finishes every purchase the store holds that is paid for but not yet
     * acknowledged (e.g. when the app closed during a purchase).
     */
    fun processOutstandingPurchases(): Completable =
        ensureConnected().andThen(Completable.defer {
            // In-app purchases, then subscriptions, queried one after the other and merged. The
            // paid, unacknowledged ones are finished in order, and the first failure stops the
            // rest.
            Observable.fromArray(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)
                .concatMapSingle { type -> queryPurchases(type) }
                .collect({ ArrayList<Purchase>() }, ProcessOutstandingPurchasesAccumulator())
                .map(ProcessOutstandingPurchasesFinisher())
                .flattenAsObservable(PurchasesAsIterable())
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                .concatMapCompletable(ProcessOutstandingPurchasesMapper(products(), this))
        })

    /** The store's details of [products] (the app config's product name is its store id), one query per product type. */
    fun queryProductDetails(products: List<InAppProducts>): Single<List<ProductDetails>> =
        ensureConnected().andThen(
            Observable.fromIterable(products.groupBy { purchaseTypeToProductType(it.purchaseType) }.entries)
                .concatMapSingle { (type, ofType) -> queryProductDetails(type, ofType) }
                .concatMapIterable { it }.toList(),
        )

    /** The one-time products among [products] that the store sells, cheapest first. */
    fun queryOneTimeProducts(products: List<InAppProducts>): Single<List<ProductDetails>> =
        queryProductDetails(products.filter { purchaseTypeToProductType(it.purchaseType) == BillingClient.ProductType.INAPP })
            .map { it.sortedWith(ConsumablePriceComparator(true)) }

    /** The subscription offers of [products], shortest billing period first; none when the app has no subscriptions. */
    fun querySubscriptionOffers(products: List<InAppProducts>): Single<List<SubscriptionOffer>> =
        Single.fromCallable(::products).map(AppHasSubscriptionsMapper()).flatMap { hasSubscriptions ->
            if (!hasSubscriptions) return@flatMap Single.just(emptyList<SubscriptionOffer>())
            // Only products the config marks "subs" are queried as subscriptions.
            queryProductDetails(products.filter { purchaseTypeToProductType(it.purchaseType) == BillingClient.ProductType.SUBS })
                .map(SubscriptionOffersMapper)
                .map { it.sortedWith(SubscriptionPeriodComparator(true)) }
        }

    /**
     * Clears the singleton only if it is still this instance, so getInstance builds a new one next
     * time.
     */
    fun release() {
        client.endConnection()
        synchronized(BillingManager::class.java) { if (instance === this) instance = null }
    }

    /**
     * The product's package name wins over the purchase's. A missing product name is sent as "".
     */
    fun buildPurchaseValidationParams(purchase: Purchase, product: InAppProducts): PurchaseValidationParams =
        PurchaseValidationParams(product.packageName ?: purchase.packageName, product.productName ?: "", purchase.purchaseToken)

    /** The app config's active products. */
    fun products(): List<InAppProducts> =
        KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.inAppProducts.orEmpty()
            .filter { it.active }

    /**
     * Purchases during a purchase flow go to it; paid ones the store reports at another time (a
     * pending purchase that completes later) are validated and finished here.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>) {
        // While a purchase runs, every update goes to it, including ones for other products.
        if (purchaseInProgress.get()) {
            updates.onNext(result to purchases)
        } else if (result.isOK()) {
            // Outside a purchase, only paid purchases are validated; pending ones wait for the
            // store to report them paid. Failures are only logged.
            val paid = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            Single.fromCallable(::products).flatMapCompletable(PurchaseValidationMapper(paid, this))
                .subscribe({}, ErrorLogger::logError)
        }
    }

    private fun queryProductDetails(type: String, products: List<InAppProducts>): Single<List<ProductDetails>> =
        if (products.isEmpty()) {
            // No store call for a type with no products.
            Single.just(emptyList())
        } else {
            Single.create { emitter ->
                val query = products.map {
                    // A product without a name is queried with the id "".
                    QueryProductDetailsParams.Product.newBuilder().setProductId(it.productName ?: "").setProductType(type).build()
                }
                // tryOnError, because the subscriber may already be gone when the store answers.
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(query).build()) { result, details ->
                    if (result.isOK()) emitter.onSuccess(details) else emitter.tryOnError(result.asException())
                }
            }
        }

    private fun queryPurchases(type: String): Single<List<Purchase>> = Single.create { emitter ->
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            if (result.isOK()) emitter.onSuccess(purchases) else emitter.tryOnError(result.asException())
        }
    }

    /** Completes once the client is connected to the store; fails when it can't connect. */
    private fun ensureConnected(): Completable = Completable.create(connection)

    /** Has the content server validate a purchase (purchase.validate). */
    class ValidatePurchaseSource(private val params: PurchaseValidationParams) : CompletableOnSubscribe {
        // The server call runs synchronously on the subscribing thread.
        override fun subscribe(emitter: CompletableEmitter) {
            val response = RepositoryFactory.obtainRepo().validatePurchase(params)
            if (response.indicatesSuccess()) {
                emitter.onComplete()
            } else {
                // The server's error may be missing, giving a null message and cause.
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
            // A one-time product is consumed on every purchase, so it can be bought again.
            if (productType == BillingClient.ProductType.INAPP) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
                    if (result.isOK()) emitter.onComplete() else emitter.tryOnError(result.asException())
                }
            } else if (purchase.isAcknowledged) {
                // Already acknowledged: completes without a store call.
                emitter.onComplete()
            } else {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {
                    if (it.isOK()) emitter.onComplete() else emitter.tryOnError(it.asException())
                }
            }
        }
    }

    companion object {
        /**
         * Guarded by the class lock, as in release.
         */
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

/**
 * Only OK counts. Every other code, e.g. ITEM_ALREADY_OWNED, is treated as a failure.
 */
internal fun BillingResult.isOK(): Boolean = responseCode == BillingClient.BillingResponseCode.OK

/**
 * Carries the store's response code and debug message.
 */
internal fun BillingResult.asException(): Exception =
    IllegalStateException("Billing: response $responseCode $debugMessage")
