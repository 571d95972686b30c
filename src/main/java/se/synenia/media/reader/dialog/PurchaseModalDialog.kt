package se.synenia.media.reader.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.billing.BillingManager
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media
import unnamed.ConfigRepository

/**
 * Offers an issue the user has no access to: buy it with the app's active product for its title
 * (through the host's purchase flow), or log in (then the retry runs).
 */
class PurchaseModalDialog : DialogFragment() {
    private var onRetry: Runnable? = null
    private var productQuery: Disposable? = null

    private val issueIdentifier: IssueIdentifier?
        get() = BundleCompat.getSerializable(requireArguments(), ARG_ISSUE, IssueIdentifier::class.java)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val identifier = issueIdentifier
        val product = identifier?.let { id ->
            KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.inAppProducts
                ?.firstOrNull { it.active && it.titleIds?.contains(id.titleId) == true }
        }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.purchase_title)
            .setMessage(getString(R.string.purchase_message, requireArguments().getString(ARG_NAME).orEmpty()))
            .setNegativeButton(R.string.dialog_close, null)
        if (product != null && identifier != null) {
            builder.setPositiveButton(R.string.purchase_buy) { _, _ -> buy(identifier, product) }
        }
        if (!UserManager.isLoggedIn()) {
            builder.setNeutralButton(R.string.purchase_log_in) { _, _ -> AuthorityFactory.getAuthority().login(onRetry) }
        }
        return builder.create()
    }

    private fun buy(identifier: IssueIdentifier, product: se.synenia.prenly.domain.model.InAppProducts) {
        val host = activity as? BaseFragmentActivity ?: return
        val message = getString(R.string.purchase_unavailable)
        productQuery = BillingManager.getInstance().queryProductDetails(product)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ details ->
                host.initiatePurchaseFlow(details, details.subscriptionOfferDetails?.firstOrNull()?.offerToken, identifier)
            }, {
                SnackBarHelper.showSnackBar(message)
            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseFragmentActivity)?.setDialogIsOpen(false)
    }

    /** Shows this dialog over [activity] (a FragmentActivity). */
    fun show(activity: Activity) {
        show((activity as FragmentActivity).supportFragmentManager, TAG)
    }

    companion object {
        const val TAG = "purchase_modal"
        private const val ARG_ISSUE = "issue_identifier"
        private const val ARG_NAME = "issue_name"
        private const val ARG_THUMBNAIL = "thumbnail"

        /** [onRetry] runs after a login from this dialog; it is not kept when the dialog is recreated. */
        @JvmStatic
        fun newInstance(issueIdentifier: IssueIdentifier, thumbnail: Media?, name: String?, onRetry: Runnable?) =
            PurchaseModalDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ISSUE, issueIdentifier)
                    putSerializable(ARG_THUMBNAIL, thumbnail)
                    putString(ARG_NAME, name)
                }
                this.onRetry = onRetry
            }
    }
}
