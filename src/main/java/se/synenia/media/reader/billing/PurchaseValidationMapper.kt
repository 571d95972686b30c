package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import se.synenia.prenly.domain.model.InAppProducts

import unnamed.en0
import unnamed.et7
import unnamed.f82
import unnamed.gn0
import unnamed.jn0
import unnamed.nk4
import unnamed.on0
import unnamed.uq5
import unnamed.zn0

/**
 * Builds one completable that validates and then acknowledges or consumes every purchase that
 * matches a known product.
 */
class PurchaseValidationMapper(private val purchases: List<Purchase>?,
                               private val manager: BillingManager) : f82<List<InAppProducts>, zn0> {
    override fun apply(products: List<InAppProducts>): zn0 = when {
        // With no products, nothing can be matched, so it completes at once and purchases are not
        // touched.
        products.isEmpty() -> on0.a
        else -> purchases!!
                .mapNotNull { purchase ->
                    products.firstOrNull { it.productName in purchase.a() }?.let { product -> nk4(purchase, product) }
                }
                .map { pair ->
                    val purchase = pair.a
                    // A purchase is paired with the first product whose name it lists; purchases
                    // matching no product are dropped.
                    val product = pair.b
                    val params = manager.buildPurchaseValidationParams(purchase, product)
                    // Acknowledging or consuming runs only after validation has finished.
                    val validateAndAcknowledge = en0.d(BillingManager.ValidatePurchaseSource(params))
                            .i(uq5.b)
                            .a(en0.d(BillingManager.AcknowledgeOrConsumePurchaseSource(manager.client,
                                    BillingManager.purchaseTypeToProductType(product.purchaseType!!), purchase)))
                    // Errors of a single purchase are swallowed so the others still complete
                    gn0(1, validateAndAcknowledge, et7.g)
                }.let { jn0(it, 0) }
    }
}
