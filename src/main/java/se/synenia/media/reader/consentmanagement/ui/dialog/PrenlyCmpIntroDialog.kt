/*
 * A dialog fragment for the Prenly consent manager offering accept all, necessary only, or
 * settings. The first two write consents straight to PrenlyConsentStorage, and the third opens the
 * settings dialog through the holder. It is made with newInstance and shown with showNow; its
 * configuration lives only in a field.
 */
package se.synenia.media.reader.consentmanagement.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

/**
 * The Prenly consent manager's first question: accept every purpose, only the necessary ones, or
 * choose in the settings dialog. Not cancelable: one of the three must be chosen.
 */
class PrenlyCmpIntroDialog : DialogFragment() {
    /**
     * This field is not saved in the instance state, so it is null after the fragment is recreated
     * from saved state.
     */
    private var cmp: PrenlyCmp? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cmp = cmp
        if (cmp == null) {
            // Recreated without its configuration: the holder shows it again when still needed.
            dismissAllowingStateLoss()
            // A plain Dialog is returned because onCreateDialog must return one even while the
            // fragment is dismissing itself.
            return Dialog(requireContext())
        }
        isCancelable = false
        val intro = cmp.config.texts.introduction
        // Every button dismisses the dialog. The neutral button saves nothing, so consent stays
        // unset unless the settings dialog saves.
        return AlertDialog.Builder(requireContext())
            .setTitle(intro.heading)
            .setMessage(intro.descriptionHtml?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) })
            .setPositiveButton(R.string.cmp_accept_all) { _, _ -> save(cmp, true) }
            .setNegativeButton(R.string.cmp_reject_all) { _, _ -> save(cmp, false) }
            .setNeutralButton(R.string.cmp_settings) { _, _ ->
                ConsentManagementModuleHolder.displayCmpSettingsDialog(requireActivity())
            }
            .create()
    }

    /**
     * Writes every known purpose: all true for accept-all, otherwise only mandatory ones true.
     * Rejecting therefore stores the optional purposes as false and records a reject-all time.
     */
    private fun save(cmp: PrenlyCmp, acceptAll: Boolean) {
        PrenlyConsentStorage(requireContext().applicationContext)
            .saveConsents(cmp.versionHash, Cmp.Purpose.entries.associateWith { acceptAll || it.mandatory })
    }

    /**
     * showNow commits synchronously, so the fragment has been added when this returns.
     */
    fun showNow(activity: FragmentActivity) {
        showNow(activity.supportFragmentManager, TAG)
    }

    companion object {
        const val TAG = "prenly_cmp_intro"

        fun newInstance(cmp: PrenlyCmp) = PrenlyCmpIntroDialog().apply { this.cmp = cmp }
    }
}
