package se.synenia.media.reader.consentmanagement

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.asFlow
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import unnamed.AppVariantConfig
import unnamed.ConfigRepository

/**
 * The consent manager of the current app configuration (none when the configuration names none,
 * names one this build can't run, or the app variant does not use one). The module is made again
 * when the configuration's manager changes.
 */
object ConsentManagementModuleHolder {
    /**
     * Read and replaced only inside the synchronized currentModule.
     */
    private var module: ConsentManagementModule? = null

    private val configRepository: ConfigRepository
        get() = KoinJavaComponent.get(ConfigRepository::class.java)

    /** The current module, after following the configuration; null when there is none. */
    @JvmStatic
    @Synchronized
    fun currentModule(): ConsentManagementModule? {
        // A variant that doesn't use a consent manager counts as having none, so an existing
        // module is dropped.
        val cmp = configRepository.getAppConfig()?.cmp?.takeIf {
            KoinJavaComponent.get<AppVariantConfig>(AppVariantConfig::class.java).useCmp
        }
        val current = module
        // Reused only while a manager is configured and the module accepts that configuration.
        // Otherwise a new module is made.
        if (current != null && cmp != null && current.matchesConfiguration(cmp)) return current
        (current as? PrenlyCmpModule)?.release()
        // Null when no manager is configured or none can be built. The next call tries again.
        module = cmp?.let(::createModule)
        return module
    }

    /**
     * PrenlyCmp is built in. For any other manager, the first flavour provider that returns a
     * module wins, in the order Koin lists them.
     */
    private fun createModule(cmp: Cmp): ConsentManagementModule? = when (cmp) {
        is PrenlyCmp -> PrenlyCmpModule(cmp, PrenlyConsentStorage(SyneniaReaderApplication.context))
        else -> KoinJavaComponent.getKoin().getAll<FlavorCmpModuleProvider>().firstNotNullOfOrNull { it.tryCreateModule(cmp) }
    }

    /**
     * The status of the current module, following the module as the configuration changes (a
     * new module starts with its INITIALIZED).
     */
    @JvmStatic
    fun subscribeForConsentModuleStatusChanges(): Observable<ConsentManagementModule.CmpModuleStatus> =
        configRepository.startPageConfigurations.map { listOfNotNull(currentModule()) }
            .startWith(Observable.fromCallable { listOfNotNull(currentModule()) })
            .distinctUntilChanged { a, b -> a.firstOrNull() === b.firstOrNull() }
            .switchMap { it.firstOrNull()?.subscribeForCmpStatusChanges() ?: Observable.empty() }

    /** The current module's status changes as a Flow: each one may have changed the consents. */
    val consentChanges: Flow<ConsentManagementModule.CmpModuleStatus>
        get() = subscribeForConsentModuleStatusChanges().asFlow()

    /** The current module's report; with no module, a report that says so (see isNoCmp). */
    @JvmStatic
    fun getConsentReport(): ConsentManagementReport =
        currentModule()?.getConsentReport()
            ?: ConsentManagementReport(NO_CMP_REPORTED_TYPE, emptyMap(), emptyMap(), emptyMap(), null)

    /** Whether the user should be asked for consent now (none given yet, or it expired). */
    @JvmStatic
    fun shouldDisplayConsentIntroDialog(): Boolean = currentModule()?.shouldDisplayConsentIntroDialog() ?: false

    /** Shows the consent manager's first dialog over [activity] (a FragmentActivity). */
    @JvmStatic
    fun displayCmpIntroDialog(activity: Activity) {
        // Any other activity is ignored without a dialog.
        val fragmentActivity = activity as? FragmentActivity ?: return
        currentModule()?.displayCmpIntroDialog(fragmentActivity)
    }

    /** Shows the consent manager's settings over [activity]. */
    @JvmStatic
    fun displayCmpSettingsDialog(activity: FragmentActivity) {
        currentModule()?.displayCmpSettingsDialog(activity)
    }
}
