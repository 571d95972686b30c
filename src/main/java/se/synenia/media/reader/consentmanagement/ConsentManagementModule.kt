package se.synenia.media.reader.consentmanagement

import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import se.synenia.prenly.domain.consentmanagement.Cmp
import unnamed.DebugConsentResult

/** A consent manager: whether the user consented to purposes, and its consent dialogs. */
interface ConsentManagementModule {
    /**
     * The holder expects a newly made module's stream to begin with INITIALIZED.
     */
    enum class CmpModuleStatus { INITIALIZED, CONSENTS_CHANGED, INVALIDATED }

    fun debugConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): DebugConsentResult

    fun hasConsentFor(feature: Cmp.Feature, purposes: List<Cmp.Purpose>): Boolean

    /**
     * The holder follows this stream only while the module is current.
     */
    fun subscribeForCmpStatusChanges(): Observable<CmpModuleStatus>

    /**
     * The holder passes only FragmentActivity instances; other activities get no dialog.
     */
    fun displayCmpIntroDialog(activity: FragmentActivity)

    fun displayCmpSettingsDialog(activity: FragmentActivity)

    fun getConsentReport(): ConsentManagementReport

    /** Whether this module serves [config] as it is, so it need not be made again. */
    fun <C : Cmp> matchesConfiguration(config: C): Boolean

    /**
     * The holder answers false when there is no module.
     */
    fun shouldDisplayConsentIntroDialog(): Boolean
}

/** The modules name the status unqualified, the start page qualified. */
typealias CmpModuleStatus = ConsentManagementModule.CmpModuleStatus
