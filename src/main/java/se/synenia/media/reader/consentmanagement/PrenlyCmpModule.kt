/*
 * Consent module backed by purpose consents that the app stores in PrenlyConsentStorage,
 * configured by a versioned PrenlyCmp. Construction subscribes to storage changes and relays them
 * as status events. It then wipes stored consents if the config version hash differs from the last
 * displayed one or the saved consents have expired. Checks read the stored purpose map on every
 * call and treat mandatory purposes as always consented; release() ends the storage subscription.
 */
package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpIntroDialog
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import unnamed.DebugConsentResult
import unnamed.ErrorLogger

internal class PrenlyCmpModule(
    private val globalConfig: PrenlyCmp,
    private val storage: PrenlyConsentStorage,
) : ConsentManagementModule {

    private var cmpUpdatesStream = PublishSubject.create<CmpModuleStatus>()
    /**
     * Initialised before the init block runs. It maps ConsentsModified to CONSENTS_CHANGED and
     * ConsentsStorageCleared to INVALIDATED, while storage errors are only logged.
     */
    private val storageDisposable = storage.subscribeForPrenlyCmpStorageUpdates().subscribe(
        {
            val evenToPublish = when (it) {
                PrenlyConsentStorage.PrenlyConsentStorageChange.ConsentsModified -> CmpModuleStatus.CONSENTS_CHANGED
                PrenlyConsentStorage.PrenlyConsentStorageChange.ConsentsStorageCleared -> CmpModuleStatus.INVALIDATED
            }
            cmpUpdatesStream.onNext(evenToPublish)
        },
        {
            ErrorLogger.logException()
        },
    )

    /**
     * Clears consents from another config version or past their lifetime, so later checks find
     * none. shouldDisplayConsentIntroDialog applies the same test.
     */
    init {
        if (isCurrentConsentDataInvalid()) {
            storage.clearConsentData()
        }
    }

    override fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): DebugConsentResult {
        if (purposes.isEmpty()) {
            return DebugConsentResult(
                hasConsent = false,
                "no purpose mapped to feature",
            )
        }

        val purposesStatus = storage.readConsents()
        val disabledPurposes = purposes.map { purpose ->
            purpose.takeUnless { hasConsentForPurpose(purpose, purposesStatus)  }?.id
        }.filterNotNull()

        val msg = when {
            disabledPurposes.isEmpty() -> "all purposes consented"
            else -> "purposes not consented: ${disabledPurposes.joinToString(",", "[", "]")}"
        }

        return DebugConsentResult(
            hasConsent = disabledPurposes.isEmpty(),
            hasConsentDescription = msg
        )
    }

    /**
     * purposesDisclosureReport holds the effective result for every purpose id, whereas
     * purposesReport is the raw stored map. So a mandatory purpose missing from storage is true in
     * the first and absent from the second.
     */
    override fun getConsentReport(): ConsentManagementReport {
        val purposesStatus = storage.readConsents()
        return ConsentManagementReport(
            reportedType = "prenly-cmp",
            purposesDisclosureReport = Cmp.Purpose.entries.associateBy(
                { it.id },
                { hasConsentForPurpose(it, purposesStatus) },
            ),
            servicesDisclosureReport = emptyMap(),
            purposesReport = purposesStatus,
            storedTcString = null,
        )
    }

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> {
        // Each subscriber gets INITIALIZED immediately, then the live storage-driven events.
        val initialEventStream = Observable.just(CmpModuleStatus.INITIALIZED)
        return Observable.merge(initialEventStream, cmpUpdatesStream.hide())
    }

    /**
     * A timestamp of 0 means nothing was saved and counts as expired; otherwise it is read as
     * epoch milliseconds. fullyRejectedConsentExpiresIn applies only when it is non-zero and a
     * reject-all was recorded; otherwise consentExpiresIn is used. Example: consents saved at noon
     * with consentExpiresIn 86400 and no reject-all expire at noon the next day.
     */
    private fun expirationDatePassed(): Boolean {
        val consentsTimestamp = storage.consentsSavedTimestamp
        when {
            consentsTimestamp == 0L -> return true
            else -> {
                val expiresInSeconds = when {
                    (globalConfig.config.fullyRejectedConsentExpiresIn == 0) || (storage.rejectAllTimestamp == 0L) -> globalConfig.config.consentExpiresIn
                    else -> globalConfig.config.fullyRejectedConsentExpiresIn
                }

                val expirationDate = DateTime(consentsTimestamp).plusSeconds(expiresInSeconds)
                return DateTime.now().isAfter(expirationDate)
            }
        }
    }

    private fun hasConsentForPurpose(purpose: Cmp.Purpose, consents: Map<Cmp.Purpose, Boolean>): Boolean {
        return purpose.mandatory || consents[purpose] == true
    }

    private fun isCurrentConsentDataInvalid(): Boolean {
        return wasVersionHashChanged() || expirationDatePassed()
    }

    private fun wasVersionHashChanged(): Boolean {
        return storage.lastDisplayedVersionHash() != globalConfig.versionHash
    }

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(PrenlyCmpIntroDialog.TAG)
        // True when no tagged dialog exists (null) or the existing one is being removed, so a
        // dialog already shown is not added twice.
        if (existingFragment?.isRemoving != false) {
            PrenlyCmpIntroDialog.newInstance(globalConfig).showNow(activity)
        }
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        val existingFragment = activity.supportFragmentManager.findFragmentByTag(PrenlyCmpSettingsDialog.TAG)
        // A missing fragment or a hidden existing one both lead to a new dialog.
        if (existingFragment?.isVisible != true) {
            val consentsMap = storage.readConsents()
            // Presets each text purpose to its current effective consent; text ids that match no
            // Cmp.Purpose start disabled. Copies are passed on, so globalConfig is left unchanged.
            val preparedPurposes = globalConfig.config.texts.purposes.map { purpose ->
                purpose.copy(
                    enabled = Cmp.Purpose.byId(purpose.id)?.let {
                        hasConsentForPurpose(it, consentsMap)
                    } ?: false
                )
            }
            val preparedTexts = globalConfig.config.texts.copy(purposes = preparedPurposes)
            val preparedConfig = globalConfig.config.copy(texts = preparedTexts)

            PrenlyCmpSettingsDialog.newInstance(globalConfig.copy(config = preparedConfig))
                .show(activity)
        }
    }

    override fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean {
        when {
            purposes.isEmpty() -> return false
            else -> {
                val purposesStatus = storage.readConsents()
                return purposes.all { hasConsentForPurpose(it, purposesStatus) }
            }
        }
    }

    /**
     * Also requires the same version hash, so a changed PrenlyCmp config does not match this
     * module.
     */
    override fun <C : Cmp> matchesConfiguration(config: C): Boolean {
        return config is PrenlyCmp
                && globalConfig.versionHash == config.versionHash
    }

    override fun shouldDisplayConsentIntroDialog(): Boolean {
        return isCurrentConsentDataInvalid()
    }

    fun release() {
        storageDisposable.dispose()
    }
}
