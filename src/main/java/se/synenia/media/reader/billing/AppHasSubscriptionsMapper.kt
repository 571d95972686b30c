/*
 * Returns true when at least one product's purchase type maps to the "subs" product type; an empty
 * list gives false.
 */
package se.synenia.media.reader.billing

import se.synenia.prenly.domain.model.InAppProducts

import unnamed.f82

class AppHasSubscriptionsMapper : f82<List<InAppProducts>, Boolean> {
    override fun apply(products: List<InAppProducts>): Boolean =
            products.any {
                BillingManager.purchaseTypeToProductType(it.purchaseType!!) == "subs"
            }
}
