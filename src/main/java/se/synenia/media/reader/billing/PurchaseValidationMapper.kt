/*
 * Builds one Completable that validates and then acknowledges or consumes every purchase matching
 * a known product. Completable.merge subscribes to all of them concurrently. Each purchase pairs
 * with the first product whose name is among its product ids; unmatched purchases are dropped.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import se.synenia.prenly.domain.model.InAppProducts

import io.reactivex.Completable
import unnamed.f82
import io.reactivex.schedulers.Schedulers
import unnamed.zn0

class PurchaseValidationMapper(private val purchases: List<Purchase>?,
                               private val manager: BillingManager) : f82<List<InAppProducts>, zn0> {
    override fun apply(products: List<InAppProducts>): zn0 = when {
        // With no known products there is nothing to validate and the purchase list is never read.
        products.isEmpty() -> Completable.complete()
        else -> purchases!!
                .mapNotNull { purchase ->
                    products.firstOrNull { it.productName in purchase.products }?.let { product -> Pair(purchase, product) }
                }
                .map { pair ->
                    val purchase = pair.first
                    val product = pair.second
                    val params = manager.buildPurchaseValidationParams(purchase, product)
                    // Acknowledgement starts only after validation completes, so a failed
                    // validation skips acknowledging that purchase.
                    val validateAndAcknowledge = Completable.create(BillingManager.ValidatePurchaseSource(params))
                            .subscribeOn(Schedulers.io())
                            .andThen(Completable.create(BillingManager.AcknowledgeOrConsumePurchaseSource(manager.client,
                                    BillingManager.purchaseTypeToProductType(product.purchaseType!!), purchase)))
                    // Errors of a single purchase are swallowed so the others still complete
                    validateAndAcknowledge.onErrorComplete()
                }.let { Completable.merge(it) }
    }
}
