/*
 * Orders product details by one-time purchase price in micros, ascending or descending. A null
 * product, or one without one-time offer details, takes missingValue and so sorts last in either
 * direction.
 */
package se.synenia.media.reader.billing

import com.android.billingclient.api.ProductDetails

class ConsumablePriceComparator(
        private val ascending: Boolean
) : Comparator<ProductDetails?> {
    private val missingValue: Long = if (ascending) {
        Long.MAX_VALUE
    } else {
        Long.MIN_VALUE
    }

    override fun compare(o1: ProductDetails?, o2: ProductDetails?): Int {
        val price1 = o1?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: missingValue
        val price2 = o2?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: missingValue

        return if (ascending) {
            price1.compareTo(price2)
        } else {
            price2.compareTo(price1)
        }
    }
}
