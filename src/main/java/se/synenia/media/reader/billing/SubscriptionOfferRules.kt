package se.synenia.media.reader.billing

import com.android.billingclient.api.ProductDetails

/** A phase that renews until the subscription ends (the offer's regular price). */
val ProductDetails.PricingPhase.isPerpetual: Boolean
    get() = recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING

/** An offer with a phase before its regular price (a trial or an introductory price). */
val ProductDetails.SubscriptionOfferDetails.isComplex: Boolean
    get() = pricingPhases.pricingPhaseList.size > 1
