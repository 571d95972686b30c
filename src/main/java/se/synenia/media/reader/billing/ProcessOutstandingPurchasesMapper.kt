/*
 * Turns one outstanding purchase into a Completable that validates it on the io scheduler and then
 * acknowledges or consumes it. It uses the first known product whose name appears among the
 * purchase's products. That product's purchase type picks the product type for the acknowledge
 * step.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import se.synenia.prenly.domain.model.InAppProducts

import io.reactivex.Completable
import unnamed.f82
import io.reactivex.schedulers.Schedulers
import unnamed.zn0

class ProcessOutstandingPurchasesMapper(private val products: List<InAppProducts>?,
                                        private val manager: BillingManager) : f82<Purchase, zn0> {
    override fun apply(purchase: Purchase): zn0 {
        // A purchase matching no known product completes at once; a null product list throws.
        val product = products!!.find { it.productName in purchase.products } ?: return Completable.complete()
        val params = manager.buildPurchaseValidationParams(purchase, product)
        return Completable.create(BillingManager.ValidatePurchaseSource(params))
                .subscribeOn(Schedulers.io())
                .andThen(Completable.create(BillingManager.AcknowledgeOrConsumePurchaseSource(
                        manager.client, BillingManager.purchaseTypeToProductType(product.purchaseType!!), purchase))
                )
    }
}
