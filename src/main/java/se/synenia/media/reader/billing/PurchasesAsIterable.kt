/*
 * Returns the purchase list as an Iterable, the same instance, with no copy.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import unnamed.f82

class PurchasesAsIterable : f82<List<Purchase>, Iterable<Purchase>> {
    override fun apply(it: List<Purchase>): Iterable<Purchase> = it
}
