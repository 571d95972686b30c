/*
 * Passes only purchase results whose purchase lists this product's id, so a result stream keeps
 * those for this product.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.ProductDetails

import se.synenia.media.reader.billing.model.PurchaseResult

import io.reactivex.functions.Predicate

class InitiatePurchaseFlowFilter(private val product: ProductDetails) : Predicate<PurchaseResult> {
    override fun test(purchaseResult: PurchaseResult): Boolean = purchaseResult.purchase.products.contains(product.productId);
}
