/*
 * Appends each emitted list of purchases to one shared result list, keeping arrival order and
 * duplicates.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import io.reactivex.functions.BiConsumer

class ProcessOutstandingPurchasesAccumulator : BiConsumer<java.util.ArrayList<Purchase>, List<Purchase>> {
    override fun accept(result: java.util.ArrayList<Purchase>, items: List<Purchase>) {
        result.addAll(items)
    }
}
