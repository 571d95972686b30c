/*
 * Orders subscription offers by the length of their billing period in approximate days, ascending
 * or descending. The day count comes from the last perpetual pricing phase, parsed as an ISO-8601
 * period. Offers without one take missingValue and sort last either way.
 */
package se.synenia.media.reader.billing

import org.joda.time.Period

import se.synenia.media.reader.billing.model.SubscriptionOffer

class SubscriptionPeriodComparator(
        private val ascending: Boolean
) : Comparator<SubscriptionOffer?> {
    private val missingValue: Long = if (ascending) {
        Long.MAX_VALUE
    } else {
        Long.MIN_VALUE
    }

    override fun compare(o1: SubscriptionOffer?, o2: SubscriptionOffer?): Int {
        // Ties, such as two offers both lacking a period, compare as equal.
        val subs1 = getRelevantBillingPeriod(o1) ?: missingValue
        val subs2 = getRelevantBillingPeriod(o2) ?: missingValue

        return if (ascending) {
            subs1.compareTo(subs2)
        } else {
            subs2.compareTo(subs1)
        }
    }

    companion object {
        /**
         * Only perpetual phases count, and the last of them is used; none gives null.
         */
        private fun getRelevantBillingPeriod(offerSource: SubscriptionOffer?): Long? = offerSource
                ?.offer
                ?.pricingPhases
                ?.pricingPhaseList
                ?.filter { it.isPerpetual }
                ?.map {
                    val period = Period.parse(it.billingPeriod)

                    // Years count as 365 days, months as 30 and weeks as 7, so P1M gives 30 and
                    // P1Y2M gives 425. Hours and smaller fields are ignored.
                    period.years.toLong() * 365L + period.months.toLong() * 30L + period.weeks.toLong() * 7L + period.days.toLong()
                }
                ?.lastOrNull()
    }
}
