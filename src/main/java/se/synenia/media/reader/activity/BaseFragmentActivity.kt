package se.synenia.media.reader.activity

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.ProductDetails
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import se.synenia.prenly.domain.model.IssueIdentifier

/** The app's activities that host fragments. */
open class BaseFragmentActivity : AppCompatActivity() {
    /** Subscriptions made through it end at the lifecycle event opposite to the one they started in. */
    val lifecycleScopeProvider: ScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }

    /** Purchase dialogs hand the chosen product here; screens that can't buy ignore it. */
    open fun initiatePurchaseFlow(productDetails: ProductDetails, offerToken: String?, identifier: IssueIdentifier) = Unit

    /** Modal dialogs report whether they are open, so other dialogs wait. */
    open fun setDialogIsOpen(newIsOpenValue: Boolean) = Unit
}
