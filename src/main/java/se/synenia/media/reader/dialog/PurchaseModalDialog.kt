/*
 * Offers access to an issue the user may not open. When the dialog is created, it shows a message
 * and a close button, plus a log-in button for a user who is not logged in. It then asks the
 * billing manager for the one-time products and subscription offers of the products that cover the
 * issue's title. Both answers are awaited together and turned into one button per product or offer
 * on the main thread. Tapping a button closes the dialog and starts the host activity's purchase
 * flow with the product, its offer token (or null) and the issue.
 */
package se.synenia.media.reader.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProductDetails
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.billing.BillingManager
import se.synenia.media.reader.billing.model.SubscriptionOffer
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

/**
 * Offers an issue the user has no access to: the store's one-time products for its title (cheapest
 * first) and its subscription offers (shortest period first), each bought through the host's
 * purchase flow; or log in (then the retry runs).
 */
class PurchaseModalDialog : DialogFragment() {
    /**
     * Set only in newInstance. It is handed to the login so the refused action can run again
     * afterwards.
     */
    private var onRetry: Runnable? = null
    /**
     * Holds the running store query. It is cleared in onDestroy so late results stop reaching
     * views that no longer exist.
     */
    private val queries = CompositeDisposable()

    /**
     * Reads the issue from the arguments each time it is used. It is null when no issue was
     * stored, and requireArguments throws when the fragment has no arguments at all.
     */
    private val issueIdentifier: IssueIdentifier?
        get() = BundleCompat.getSerializable(requireArguments(), ARG_ISSUE, IssueIdentifier::class.java)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val identifier = issueIdentifier
        val choices = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.purchase_title)
            .setMessage(getString(R.string.purchase_message, requireArguments().getString(ARG_NAME).orEmpty()))
            .setView(choices)
            .setNegativeButton(R.string.dialog_close, null)
        // The log-in choice appears only for a user who is not logged in.
        if (!UserManager.isLoggedIn()) {
            builder.setNeutralButton(R.string.purchase_log_in) { _, _ -> AuthorityFactory.getAuthority().login(onRetry) }
        }
        // Without an issue identifier no store query runs, and the dialog shows only its text and
        // buttons.
        if (identifier != null) showOffers(choices, identifier)
        return builder.create()
    }

    /** Adds a button for each one-time product and each subscription offer that covers the issue's title. */
    private fun showOffers(choices: LinearLayout, identifier: IssueIdentifier) {
        val manager = BillingManager.getInstance()
        // Keeps products whose titleIds include the issue's title; a product with null titleIds is
        // left out. For example, titleIds [3, 7] and an issue of title 7 keep the product.
        val products = manager.products().filter { it.titleIds?.contains(identifier.titleId) == true }
        // The error text is resolved before the query starts, so the failure callback needs no
        // Context.
        val message = getString(R.string.purchase_unavailable)
        // zipWith emits once both queries have answered. If either fails, the error branch shows
        // the snackbar and no offer buttons are added.
        queries.add(
            manager.queryOneTimeProducts(products).zipWith(manager.querySubscriptionOffers(products)) { a, b -> a to b }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (oneTime, offers) ->
                    oneTime.forEach { choices.addView(choice(it.name + " · " + it.oneTimePurchaseOfferDetails?.formattedPrice, identifier, it, null)) }
                    // Subscription choices carry their offer token, which tells the purchase flow
                    // which offer was picked. One-time products pass null.
                    offers.forEach { choices.addView(choice(offerText(it), identifier, it.product, it.offer.offerToken)) }
                }, {
                    SnackBarHelper.showSnackBar(message)
                }),
        )
    }

    private fun choice(text: String, identifier: IssueIdentifier, details: ProductDetails, offerToken: String?) =
        Button(requireContext()).apply {
            this.text = text
            setOnClickListener {
                // If the host is not a BaseFragmentActivity, tapping only closes the dialog.
                val host = activity as? BaseFragmentActivity
                dismiss()
                host?.initiatePurchaseFlow(details, offerToken, identifier)
            }
        }

    override fun onDestroy() {
        // clear disposes the running query but leaves the container usable.
        queries.clear()
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Any dismissal resets the host's open-dialog flag: close, back, or a choice.
        super.onDismiss(dialog)
        (activity as? BaseFragmentActivity)?.setDialogIsOpen(false)
    }

    /** Shows this dialog over [activity] (a FragmentActivity). */
    fun show(activity: Activity) {
        // activity must be a FragmentActivity, or the cast throws.
        show((activity as FragmentActivity).supportFragmentManager, TAG)
    }

    companion object {
        const val TAG = "purchase_modal"
        private const val ARG_ISSUE = "issue_identifier"
        private const val ARG_NAME = "issue_name"
        private const val ARG_THUMBNAIL = "thumbnail"

        /** A subscription offer as the buyer sees it: product, regular price and billing period (ISO 8601). */
        fun offerText(offer: SubscriptionOffer): String {
            // Play Billing lists pricing phases in order, so the last one is the regular recurring
            // price after any trial or intro phase. For example, phases [free, P1W] and [99 kr,
            // P1M] give "Name · 99 kr / P1M".
            val price = offer.offer.pricingPhases.pricingPhaseList.last()
            return offer.product.name + " · " + price.formattedPrice + " / " + price.billingPeriod
        }

        /** [onRetry] runs after a login from this dialog; it is not kept when the dialog is recreated. */
        @JvmStatic
        fun newInstance(issueIdentifier: IssueIdentifier, thumbnail: Media?, name: String?, onRetry: Runnable?) =
            PurchaseModalDialog().apply {
                // The thumbnail and name are stored as arguments. The issue identifier is read
                // back through the issueIdentifier property.
                arguments = Bundle().apply {
                    putSerializable(ARG_ISSUE, issueIdentifier)
                    putSerializable(ARG_THUMBNAIL, thumbnail)
                    putString(ARG_NAME, name)
                }
                this.onRetry = onRetry
            }
    }
}
