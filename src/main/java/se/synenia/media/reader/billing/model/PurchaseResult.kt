package se.synenia.media.reader.billing.model

import com.android.billingclient.api.Purchase
import se.synenia.prenly.domain.model.IssueIdentifier

/** A completed, validated purchase, bought while [issueIdentifier] was asked for. */
class PurchaseResult(val issueIdentifier: IssueIdentifier, val purchase: Purchase)
