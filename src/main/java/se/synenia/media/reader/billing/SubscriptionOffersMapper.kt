/*
 * Flattens product details into subscription offers, with at most one offer per base plan of each
 * product. Products without subscription offer details contribute nothing.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.ProductDetails

import se.synenia.media.reader.billing.model.SubscriptionOffer

import unnamed.f82

object SubscriptionOffersMapper : f82<List<ProductDetails>, List<SubscriptionOffer>> {

    override fun apply(products: List<ProductDetails>): List<SubscriptionOffer> = products
            .flatMap { product ->
                product.subscriptionOfferDetails
                        ?.filter {
                            // Offers without a perpetual phase are dropped. Within each base plan
                            // the first offer with isComplex set is chosen, otherwise the last
                            // one.
                            it.pricingPhases.pricingPhaseList.any { pricingPhases -> pricingPhases.isPerpetual }
                        }
                        ?.groupBy { it.basePlanId }
                        ?.mapValues { (_, value) -> value.find { it.isComplex } ?: value.last() }
                        ?.map { (_, value) -> SubscriptionOffer(product, value) }
                        ?: listOf()
            }

}
