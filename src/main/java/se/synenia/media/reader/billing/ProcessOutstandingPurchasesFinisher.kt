/*
 * Returns the collected purchase list unchanged, as the same instance, typed as a mutable list.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.Purchase

import unnamed.f82

class ProcessOutstandingPurchasesFinisher : f82<java.util.ArrayList<Purchase>, MutableList<Purchase>> {
    override fun apply(it: java.util.ArrayList<Purchase>): MutableList<Purchase> = it
}
