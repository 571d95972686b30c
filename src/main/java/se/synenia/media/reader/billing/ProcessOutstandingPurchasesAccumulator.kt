package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import unnamed.k10

/**
 * Collects the purchase lists of several emissions into one list, keeping their order.
 */
class ProcessOutstandingPurchasesAccumulator : k10<java.util.ArrayList<Purchase>, List<Purchase>> {
    override fun accept(result: java.util.ArrayList<Purchase>, items: List<Purchase>) {
        result.addAll(items)
    }
}
