package unnamed

import io.reactivex.Completable
import io.reactivex.Flowable
import kotlinx.serialization.json.Json
import se.synenia.media.reader.utils.DefaultApiConfigurationProvider
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.storage.model.appconfig.AppConfigurationStorage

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
    @JvmField var sessionHolder: PrenlyRestApiImpl = sessionHolderFactory.create(apiHolder.apiConfiguration.value)
    private var appConfig: AppConfig? = null

    fun getAppConfig(): AppConfig? {
        if (appConfig == null) {
            appConfig = diskStore.readStoredAppConfig()?.let {
                AppConfigMapper.toAppConfig(Json.storageJson.decodeFromString(AppConfigurationStorage.serializer(), it))
            }
        }
        return appConfig
    }

    fun fetchAppConfig(forceReload: Boolean): Completable =
        if (!forceReload && getAppConfig() != null) {
            Completable.complete()
        } else {
            sessionHolder.appConfiguration().map(DispatchingAdapter(this, 6))
                .doOnSuccess { appConfig = it as AppConfig }.ignoreElement()
        }

    /** TEMP: whether the app configuration enables favorite titles; false without one. */
    val favoritesEnabled: Flowable<Boolean>
        get() = Flowable.fromCallable { getAppConfig()?.favorites?.titlesEnabled == true }
}
