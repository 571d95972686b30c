package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.serialization.json.Json
import se.synenia.media.reader.utils.DefaultApiConfigurationProvider
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.prenly.domain.configuration.model.StartPageConfiguration
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.storage.model.appconfig.AppConfigurationStorage

/** The name the start page uses for this repository. */
typealias ConfigurationRepository = ConfigRepository

/**
 * The app configuration: fetched from the server (DispatchingAdapter maps it, stores it and
 * switches the API configuration), else read back from storage.
 */
class ConfigRepository(
    @JvmField val variantConfiguration: AppVariantConfig,
    @JvmField val diskStore: IssueDiskStore,
    @JvmField val apiHolder: DefaultApiConfigurationProvider,
    @JvmField val sessionHolderFactory: SessionHolderFactory,
) {
    /**
     * Built once, from the API configuration as it is at construction.
     */
    @JvmField var sessionHolder: PrenlyRestApiImpl = sessionHolderFactory.create(apiHolder.apiConfiguration.value)
    /**
     * Read lazily from disk by getAppConfig and replaced when a fetch succeeds.
     */
    private var appConfig: AppConfig? = null
    private val configurations = BehaviorSubject.create<StartPageConfiguration>()

    /**
     * The start page's part of the app configuration: the latest one on subscription, then one on
     * each fetch (an Error when a fetch fails). Nothing until the first fetchAppConfig.
     */
    val startPageConfigurations: Observable<StartPageConfiguration> = configurations.hide()

    /** Whether favorite titles are on in the current app configuration; false without one. */
    val favoritesEnabled: Flowable<Boolean> =
        configurations.map { getAppConfig()?.favorites?.titlesEnabled ?: false }
            .startWith(Observable.fromCallable { getAppConfig()?.favorites?.titlesEnabled ?: false })
            .distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST)

    fun cachedAppConfig(): AppConfig? = getAppConfig()

    fun getAppConfig(): AppConfig? {
        // Disk is read again on each call until a configuration is found.
        if (appConfig == null) {
            appConfig = diskStore.readStoredAppConfig()?.let {
                // A stored configuration that fails to decode throws to the caller.
                AppConfigMapper.toAppConfig(Json.storageJson.decodeFromString(AppConfigurationStorage.serializer(), it))
            }
        }
        return appConfig
    }

    /**
     * Without forceReload a known configuration is used as it is (and published if nothing was
     * yet); otherwise the server's is fetched, stored and published, and a failure is published as
     * an Error (and passed on).
     */
    fun fetchAppConfig(forceReload: Boolean): Completable =
        Completable.defer {
            // Read inside defer, so each subscription sees the configuration as it is at that
            // moment.
            val known = getAppConfig()
            if (!forceReload && known != null) {
                // Published only when nothing has been yet, so repeated calls do not emit it
                // again.
                if (!configurations.hasValue()) configurations.onNext(startPageConfiguration(known))
                Completable.complete()
            } else {
                // appConfig is set before publishing, so subscribers that call getAppConfig see
                // the new configuration.
                sessionHolder.appConfiguration().map(DispatchingAdapter(this, 6))
                    .doOnSuccess { appConfig = it as AppConfig; configurations.onNext(startPageConfiguration(it)) }
                    .doOnError { configurations.onNext(StartPageConfiguration.Error(it)) }
                    .ignoreElement()
            }
        }

    /**
     * Only these fields reach the start page; other configuration changes are not seen there.
     */
    private fun startPageConfiguration(config: AppConfig) = StartPageConfiguration.Success(
        config.startPage,
        config.titlePage,
        config.tabPages,
        config.tabBarBackgroundColor,
        config.tabBarSelectedTextColor,
        config.topBarBackgroundColor,
    )
}
