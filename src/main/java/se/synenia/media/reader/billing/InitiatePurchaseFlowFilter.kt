package se.synenia.media.reader.billing

import se.synenia.media.reader.billing.model.PurchaseResult

import unnamed.is4
import unnamed.ix4

/**
 * Passes only results whose purchase lists the product id this flow was started for, so unrelated
 * purchase updates are ignored.
 */
class InitiatePurchaseFlowFilter(private val product: ix4) : is4<PurchaseResult> {
    override fun test(purchaseResult: PurchaseResult): Boolean = purchaseResult.purchase.products.contains(product.productId);
}
