/*
 * Shows a fixed title and message with a close button. Below the message, a text line is added for
 * each subscription offer of all the billing manager's products. The offers are queried when the
 * dialog is created and added on the main thread once they arrive, so the list fills in after the
 * dialog appears. A failed query is logged and leaves the list empty.
 */
package se.synenia.media.reader.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import se.synenia.media.reader.R
import se.synenia.media.reader.billing.BillingManager
import unnamed.ErrorLogger

/** Tells a signed-in user that their subscription does not cover the issue, with the store's subscription offers. */
class SubscriptionModalDialog : DialogFragment() {
    private val queries = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val offers = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val manager = BillingManager.getInstance()
        // Each offer's text is formatted by PurchaseModalDialog.offerText, as product, regular
        // price and billing period.
        queries.add(
            manager.querySubscriptionOffers(manager.products()).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
                list.forEach { offers.addView(TextView(requireContext()).apply { text = PurchaseModalDialog.offerText(it) }) }
            }, ErrorLogger::logError),
        )
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.subscription_title)
            .setMessage(R.string.subscription_message)
            .setView(offers)
            .setPositiveButton(R.string.dialog_close, null)
            .create()
    }

    override fun onDestroy() {
        // Disposes the query so a late answer does not touch a destroyed dialog.
        queries.clear()
        super.onDestroy()
    }

    /** Shows this dialog over [activity] (a FragmentActivity) unless one is showing already. */
    fun show(activity: Activity) {
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        // The tag lookup avoids adding a second copy while one is attached. activity must be a
        // FragmentActivity, or the cast throws.
        if (fragmentManager.findFragmentByTag(TAG) == null) show(fragmentManager, TAG)
    }

    companion object {
        const val TAG = "subscription_modal"

        @JvmStatic
        fun newInstance() = SubscriptionModalDialog()
    }
}
