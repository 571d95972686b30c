package se.synenia.media.reader.di.module

import androidx.core.content.pm.PackageInfoCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import se.synenia.media.reader.R
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.audio.DefaultExternalAudioDetailsProvider
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.media.reader.device.PrenlyDeviceUuidFactory
import se.synenia.media.reader.pushmessages.PrenlyNotificationsPermissionProvider
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.utils.DefaultApiConfigurationProvider
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel
import se.synenia.prenly.domain.di.module.DomainKoinModule
import unnamed.ApiConfigurationProvider
import unnamed.AppVariantConfig
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioQueueStorage
import unnamed.ExternalAudioDetailsProvider
import unnamed.ApplicationCoroutineScope
import unnamed.NotificationsPermissionProvider
import unnamed.RepositoryKoinModule
import unnamed.UserManagerProvider

class AppKoinModule {

    /**
     * The definitions of org.koin.ksp.generated's AppKoinModule.module whose classes exist; that
     * extension takes over once this member goes.
     */
    val module: Module = org.koin.dsl.module {
        includes(LegacyKoinModule().module, RepositoryKoinModule().module)
        includes(MainCmpKoinModule().module, DomainKoinModule().module)
        single { appVariantConfig() }
        single<ApplicationCoroutineScope>(named("applicationScope")) { applicationCoroutineScope() }
        single { PrenlyUserManagerProvider() } bind UserManagerProvider::class
        single { PrenlyDeviceUuidFactory(get()) } bind DeviceUuidFactory::class
        single { DefaultApiConfigurationProvider(get(), get()) } bind ApiConfigurationProvider::class
        single { PrenlyNotificationsPermissionProvider(get()) } bind NotificationsPermissionProvider::class
        single { DefaultExternalAudioDetailsProvider(get()) } bind ExternalAudioDetailsProvider::class
        single { PrenlyArticleAudioDetailsProvider() } bind ArticleAudioDetailsProvider::class
        single { SharedPreferenceAudioQueueStorage(get()) } bind AudioQueueStorage::class
        factory { StartPageViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
        factory { PodcastStartPageViewModel(get()) }
    }

    fun appVariantConfig(): AppVariantConfig {
        val context = SyneniaReaderApplication.context
        return AppVariantConfig(
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)),
            context.resources.getBoolean(R.bool.use_cmp),
            System.getProperty("reader.api.url") ?: context.getString(R.string.api_base_url),
        )
    }

    fun applicationCoroutineScope(): ApplicationCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
