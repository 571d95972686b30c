/*
 * Adapts the Didomi SDK to ConsentManagementModule. The constructor starts the SDK with the
 * configured API key and notice id, and forwards its readiness and consent-change callbacks into a
 * status stream returned by subscribeForCmpStatusChanges. Consent checks map a feature to vendor
 * ids through config.vendorIdsByFeature and each purpose to a Didomi id through config.purposeIds.
 * They then look those ids up in the SDK's global user status, which is read again on every check.
 * A failed status read is logged and counts as no consent.
 */
package se.synenia.media.reader.consentmanagement

import android.app.Application
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.models.UserStatus
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp
import unnamed.DebugConsentResult
import unnamed.ErrorLogger
import java.util.EnumMap
import java.util.HashMap

internal class DidomiCmpModule(
    application: Application,
    private val config: DidomiCmp.Config,
) : ConsentManagementModule {

    /**
     * A PublishSubject keeps no history, so a subscriber only sees statuses emitted after it
     * subscribes. One that subscribes after onReady has fired never gets INITIALIZED.
     */
    private var cmpUpdatesStream = PublishSubject.create<CmpModuleStatus>()

    init {
        // Any exception during SDK setup is logged and swallowed, so the module is still
        // constructed. Later status reads then catch their own failures and report no consent.
        try {
            Didomi.instance.apply {
                onError { ErrorLogger.logError() }
                initialize(
                    application = application,
                    parameters = DidomiInitializeParameters(
                        apiKey = config.apiKey,
                        noticeId = config.noticeId
                    ),
                )
                // Each SDK consent change is pushed as CONSENTS_CHANGED. SDK error events are only
                // logged, and nothing is emitted for them.
                addEventListener(object : EventListener() {
                    override fun consentChanged(event: ConsentChangedEvent) {
                        super.consentChanged(event)
                        cmpUpdatesStream.onNext(CmpModuleStatus.CONSENTS_CHANGED)
                    }

                    override fun error(event: ErrorEvent) {
                        super.error(event)
                        ErrorLogger.logError()
                    }
                })
                // INITIALIZED comes from the SDK's readiness callback rather than from this
                // constructor, so it may arrive after the module is handed out.
                onReady { cmpUpdatesStream.onNext(CmpModuleStatus.INITIALIZED) }
            }

        } catch (e: Exception) {
            ErrorLogger.logException()
        }
    }

    /**
     * Applies the same test as hasConsentFor but records one message per check and joins them with
     * ", ". Example: services [a, b] with b not enabled and all purposes consented gives "services
     * not enabled: [b], all purposes consented" and hasConsent false. The purpose check only
     * passes when the service check has passed too.
     */
    override fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): DebugConsentResult {
        val servicesForFeature = config.vendorIdsByFeature[feature] ?: emptyList()
        val messages = mutableListOf<String>()

        val servicesMappingAreOk = when {
            // An unmapped feature fails here, but the purpose check still runs so its message is
            // reported as well.
            servicesForFeature.isEmpty() -> {
                messages.add("no service mapped to feature")
                false
            }

            else -> {
                val disabledServices = servicesForFeature.map { service ->
                    service.takeUnless { hasConsentForService(it) }
                }.filterNotNull()
                messages.add(
                    when {
                        disabledServices.isEmpty() -> "all services consented"
                        else -> "services not enabled: ${disabledServices.joinToString(",", "[", "]")}"
                    }
                )
                disabledServices.isEmpty()
            }
        }

        val purposesMappingAreOk = when {
            purposes.isEmpty() -> {
                messages.add("no purpose mapped to feature")
                false
            }

            else -> {
                val disabledPurposes = purposes.map { purpose ->
                    purpose.takeUnless { hasConsentForPurpose(it) }?.id
                }.filterNotNull()

                val allPurposesAreOk = servicesMappingAreOk && disabledPurposes.isEmpty()
                messages.add(
                    when {
                        disabledPurposes.isEmpty() -> "all purposes consented"
                        else -> "purposes not enabled: ${disabledPurposes.joinToString(",", "[", "]")}"
                    }
                )
                allPurposesAreOk
            }
        }

        return DebugConsentResult(
            hasConsent = purposesMappingAreOk,
            hasConsentDescription = messages.joinToString(),
        )
    }

    /**
     * Needs at least one mapped vendor id, every one of them enabled in the SDK, and a non-empty
     * purpose list in which each purpose is mandatory or enabled. Anything else gives false.
     */
    override fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean {
        val servicesForFeature = config.vendorIdsByFeature[feature] ?: emptyList()
        return when {
            servicesForFeature.isEmpty() -> false
            servicesForFeature.all { hasConsentForService(it) } -> purposes.isNotEmpty() &&
                    purposes.all(::hasConsentForPurpose)
            else -> false
        }
    }

    override fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus> {
        return cmpUpdatesStream.hide()
    }

    private fun didomiId(purpose: Cmp.Purpose): String? {
        return config.purposeIds[purpose]
    }

    /**
     * Not consented when the purpose has no entry in config.purposeIds, when its id is missing
     * from the enabled list, or when the status read failed.
     */
    private fun didUserConsentForPurpose(purpose: Cmp.Purpose): Boolean {
        return didomiId(purpose)?.let { id ->
            getPurposesStatus()?.enabled?.contains(id)
        } ?: false
    }

    private fun getPurposesStatus(): UserStatus.Ids? {
        return try { Didomi.instance.userStatus.purposes.global } catch (e: Exception) {
            ErrorLogger.logException()
            null
        }
    }

    private fun getServicesStatus(): UserStatus.Ids? {
        return try { Didomi.instance.userStatus.vendors.global } catch (e: Exception) {
            ErrorLogger.logException()
            null
        }
    }

    private fun hasConsentForPurpose(purpose: Cmp.Purpose): Boolean {
        return purpose.mandatory || didUserConsentForPurpose(purpose)
    }

    private fun hasConsentForService(service: String): Boolean {
        return getServicesStatus()?.enabled?.contains(service) ?: false
    }

    override fun displayCmpIntroDialog(activity: FragmentActivity) {
        Didomi.instance.setupUI(activity)
    }

    override fun displayCmpSettingsDialog(activity: FragmentActivity) {
        Didomi.instance.showPreferences(activity)
    }

    /**
     * Builds raw id-to-state maps for Didomi purposes and vendors, plus a per-purpose map in the
     * app's own terms. A failed status read leaves its map empty, and a failed consent-string read
     * leaves storedTcString null.
     */
    override fun getConsentReport(): ConsentManagementReport {
        val purposesDisclosureReport = getPurposesStatus()?.let { idState ->
            HashMap<String, Boolean?>(idState.enabled.size + idState.disabled.size)
                .apply {
                    idState.enabled.forEach { put(it, true) }
                    idState.disabled.forEach { put(it, false) }
                }
        } ?: emptyMap()

        val servicesDisclosureReport = getServicesStatus()?.let { idState ->
            HashMap<String, Boolean?>(idState.enabled.size + idState.disabled.size)
                .apply {
                    idState.enabled.forEach { put(it, true) }
                    idState.disabled.forEach { put(it, false) }
                }
        } ?: emptyMap()

        // Covers every Cmp.Purpose. Mandatory purposes are true; any other purpose is true only
        // when it has a Didomi id whose disclosure entry is true.
        val purposesReport = EnumMap<Cmp.Purpose, Boolean>(Cmp.Purpose::class.java).apply {
            Cmp.Purpose.entries.forEach { purpose ->
                put(purpose, purpose.mandatory || didomiId(purpose)?.let { id ->
                    purposesDisclosureReport[id] == true
                } == true)
            }
        }

        return ConsentManagementReport(
            reportedType = REPORTED_TYPE,
            purposesDisclosureReport = purposesDisclosureReport,
            servicesDisclosureReport = servicesDisclosureReport,
            purposesReport = purposesReport,
            storedTcString = try { Didomi.instance.userStatus.consentString } catch (e: Exception) {
                ErrorLogger.logException()
                null
            }
        )
    }

    /**
     * Any DidomiCmp matches, whatever its key or notice id. The config parameter shadows the
     * constructor property here.
     */
    override fun <C : Cmp> matchesConfiguration(config: C): Boolean {
        return config is DidomiCmp
    }

    override fun shouldDisplayConsentIntroDialog(): Boolean {
        return true
    }

    companion object {
        private const val REPORTED_TYPE = "didomi-cmp"
    }
}
