package se.synenia.media.reader.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import se.synenia.media.reader.R

/** Tells a signed-in user that their subscription does not cover the issue. */
class SubscriptionModalDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.subscription_title)
            .setMessage(R.string.subscription_message)
            .setPositiveButton(R.string.dialog_close, null)
            .create()

    /** Shows this dialog over [activity] (a FragmentActivity) unless one is showing already. */
    fun show(activity: Activity) {
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        if (fragmentManager.findFragmentByTag(TAG) == null) show(fragmentManager, TAG)
    }

    companion object {
        const val TAG = "subscription_modal"

        @JvmStatic
        fun newInstance() = SubscriptionModalDialog()
    }
}
