/*
 * A dialog fragment listing the Prenly configuration's purposes as checkboxes and saving the
 * choice through updateConsentStorage. The checked array is the one state shared by the list
 * callback and the save button. Mandatory purposes are forced back to checked whenever they are
 * toggled.
 */
package se.synenia.media.reader.consentmanagement.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import se.synenia.media.reader.R
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

class PrenlyCmpSettingsDialog : DialogFragment() {
    /**
     * This field is set only by newInstance and is not restored from saved state; when it is null
     * the dialog dismisses itself.
     */
    private var cmp: PrenlyCmp? = null

    /** One switch per purpose (mandatory ones stay on); saving stores them all. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cmp = cmp ?: return Dialog(requireContext()).also { dismissAllowingStateLoss() }
        val purposes = cmp.config.texts.purposes.toMutableList()
        // A purpose id that Cmp.Purpose does not know counts as optional here.
        val mandatory = purposes.map { Cmp.Purpose.byId(it.id)?.mandatory == true }
        // Starts from the configuration's enabled flag, with mandatory purposes always checked.
        val checked = BooleanArray(purposes.size) { purposes[it].enabled || mandatory[it] }
        // Unchecking a mandatory row resets both the array and the list view to checked, so
        // tapping a mandatory row leaves it on.
        return AlertDialog.Builder(requireContext())
            .setTitle(cmp.config.texts.customSettings.heading)
            .setMultiChoiceItems(purposes.map { it.heading ?: it.id }.toTypedArray(), checked) { dialog, which, isChecked ->
                checked[which] = isChecked || mandatory[which]
                (dialog as AlertDialog).listView.setItemChecked(which, checked[which])
            }
            .setPositiveButton(R.string.cmp_save) { _, _ ->
                val chosen = purposes.mapIndexed { index, purpose -> purpose.copy(enabled = checked[index]) }
                // Saves every listed purpose, checked or not; stored purposes not in the
                // configuration's list keep their earlier values.
                updateConsentStorage(cmp, chosen, PrenlyConsentStorage(requireContext().applicationContext))
            }
            .create()
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, TAG)
    }

    companion object {
        const val TAG = "prenly_cmp_settings"

        fun newInstance(cmp: PrenlyCmp) = PrenlyCmpSettingsDialog().apply { this.cmp = cmp }

        /**
         * Saves the dialog's purposes (PrenlyCmp.Config.PrenlyPurposes, enabled as the user left
         * them) under the config's version hash; purpose ids unknown to Cmp.Purpose are not kept.
         */
        fun updateConsentStorage(cmp: PrenlyCmp, purposes: List<*>, storage: PrenlyConsentStorage) {
            // The list is untyped, so entries of any other type are skipped without error.
            val consents = purposes.filterIsInstance<PrenlyCmp.Config.PrenlyPurposes>()
                .mapNotNull { purpose -> Cmp.Purpose.byId(purpose.id)?.let { it to purpose.enabled } }
            // If ids repeat, toMap keeps the value of the last one.
            storage.saveConsents(cmp.versionHash, consents.toMap())
        }
    }
}
