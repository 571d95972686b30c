package se.synenia.media.reader.billing.model

import com.android.billingclient.api.ProductDetails

/** One subscription offer of a store product: what a buyer picks in the subscription list. */
class SubscriptionOffer(val product: ProductDetails, val offer: ProductDetails.SubscriptionOfferDetails)
