package se.synenia.media.reader.activity

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails
import se.synenia.prenly.domain.model.IssueIdentifier

/** The app's activities that host fragments. */
open class BaseFragmentActivity : FragmentActivity() {

    /**
     * Buys [productDetails] (a subscription with its [offerToken]) for [identifier]; activities
     * that sell issues (the start page) override this. Called by PurchaseModalDialog.
     */
    open fun initiatePurchaseFlow(productDetails: ProductDetails, offerToken: String?, identifier: IssueIdentifier) {}

    /** An access dialog this activity showed was closed (false) or opened (true). */
    open fun setDialogIsOpen(newIsOpenValue: Boolean) {}
}
