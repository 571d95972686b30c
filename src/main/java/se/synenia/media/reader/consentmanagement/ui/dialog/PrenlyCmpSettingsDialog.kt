package se.synenia.media.reader.consentmanagement.ui.dialog

import androidx.fragment.app.DialogFragment
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

class PrenlyCmpSettingsDialog : DialogFragment() {

    companion object {
        /**
         * Saves the dialog's purposes (PrenlyCmp.Config.PrenlyPurposes, enabled as the user left
         * them) under the config's version hash; purpose ids unknown to Cmp.Purpose are not kept.
         */
        fun updateConsentStorage(cmp: PrenlyCmp, purposes: List<*>, storage: PrenlyConsentStorage) {
            val consents = purposes.filterIsInstance<PrenlyCmp.Config.PrenlyPurposes>()
                .mapNotNull { purpose -> Cmp.Purpose.byId(purpose.id)?.let { it to purpose.enabled } }
            storage.saveConsents(cmp.versionHash, consents.toMap())
        }
    }
}
