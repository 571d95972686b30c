/*
 * Builds the app's Koin dependency graph: one top-level Module pulls in four other modules, then
 * declares singletons and factories whose builder functions take constructor arguments from the
 * Koin scope or from parameters the caller passes. Singletons are built once per container and
 * reused, while factories build a new object on every lookup. A shared AppKoinModule instance
 * supplies two objects through its own methods; every other builder calls a constructor directly.
 * Dependencies are resolved only when an entry is first requested, except for the rating manager,
 * which is built at container start.
 */
package org.koin.ksp.generated

import android.app.Application
import android.content.Context
import android.webkit.WebView
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import se.synenia.media.reader.account.service.PrenlyUserDataProvider
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.apprating.AppRatingManager
import se.synenia.media.reader.apprating.AppRatingStorage
import se.synenia.media.reader.apprating.PrenlyAppRatingManager
import se.synenia.media.reader.apprating.PrenlyAppRatingStorage
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.DefaultExternalAudioDetailsProvider
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.media.reader.device.PrenlyDeviceUuidFactory
import se.synenia.media.reader.di.module.AppKoinModule
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.pushmessages.PrenlyNotificationsPermissionProvider
import se.synenia.media.reader.replica.interstitials.InterstitialAdViewModel
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessor
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCase
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCaseImpl
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.utils.ArticleFragmentStorage
import se.synenia.media.reader.utils.DefaultApiConfigurationProvider
import se.synenia.media.reader.utils.DefaultArticleFragmentStorage
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.deeplinks.DeepLinkParser
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.Repository
import unnamed.ConfigRepository
import unnamed.AppVariantConfig
import unnamed.ApiConfigurationProvider
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioQueueStorage
import unnamed.DispatcherProvider
import unnamed.ExternalAudioDetailsProvider
import unnamed.IssueDiskStore
import unnamed.NotificationsPermissionProvider
import unnamed.ReplicaDataProvider
import unnamed.UserManagerProvider

/**
 * The receiver is ignored, so every AppKoinModule instance returns the same top-level Module
 * object, letting callers write AppKoinModule().module.
 */
public val AppKoinModule.module: Module
	get() = se_synenia_media_reader_di_module_AppKoinModule

/**
 * The module { } lambda runs once, when this top-level property is initialised, and fills in every
 * definition below.
 */
public val se_synenia_media_reader_di_module_AppKoinModule: Module = module {
	configureAppModule(this)
}

private fun configureAppModule(module: Module) {
	// Types requested below but not declared here, such as EventBus, PodcastManager,
	// ConfigRepository or Context, have to come from these included modules or another loaded
	// module; otherwise get() throws when the object needing them is first built.
	module.includes(
		se.synenia.media.reader.di.module.LegacyKoinModule().module,
		se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule().module,
		se.synenia.prenly.domain.di.module.DomainKoinModule().module,
		unnamed.RepositoryKoinModule().module
	)
	// Both closures below capture this one instance, so appVariantConfig() and
	// applicationCoroutineScope() are called on the same object, each at most once because both
	// definitions are singletons.
	val appKoinModule = se.synenia.media.reader.di.module.AppKoinModule()
	// This single AppVariantConfig is the instance that DefaultApiConfigurationProvider and
	// StartPageViewModel receive through get<AppVariantConfig>().
	module.single<unnamed.AppVariantConfig> { createAppVariantConfig(appKoinModule, this, it) } bind unnamed.AppVariantConfig::class
	// The qualifier "applicationScope" is part of the lookup key, so consumers must ask for ApplicationCoroutineScope
	// with named("applicationScope"). An unqualified get<ApplicationCoroutineScope>() does not match this definition.
	module.single<unnamed.ApplicationCoroutineScope>(named("applicationScope")) { createApplicationCoroutineScope(appKoinModule, this, it) } bind unnamed.ApplicationCoroutineScope::class
	// bind also registers the concrete instance under the interface, so get<UserDataProvider>() in
	// JavascriptBridge returns this same shared object.
	module.single { createPrenlyUserDataProvider(this, it) } bind UserDataProvider::class
	module.single { createPrenlyUserManagerProvider(this, it) } bind UserManagerProvider::class
	module.single { createDefaultExternalAudioDetailsProvider(this, it) } bind ExternalAudioDetailsProvider::class
	module.single { createPrenlyArticleAudioDetailsProvider(this, it) } bind ArticleAudioDetailsProvider::class
	module.single { createSharedPreferenceAudioQueueStorage(this, it) } bind AudioQueueStorage::class
	// One factory instance is shared with DefaultApiConfigurationProvider, which resolves it
	// through the DeviceUuidFactory interface.
	module.single { createPrenlyDeviceUuidFactory(this, it) } bind DeviceUuidFactory::class
	module.single { createReplicaScreenActionProcessorImpl(this, it) } bind ReplicaScreenActionProcessor::class
	module.single { createDefaultApiConfigurationProvider(this, it) } bind ApiConfigurationProvider::class
	// createdAtStart builds this manager as soon as the container starts, which forces
	// Application, DispatcherProvider and AppRatingStorage to resolve then too; a missing one
	// fails startup instead of first use.
	module.single(createdAtStart = true) { createPrenlyAppRatingManager(this, it) } bind AppRatingManager::class
	module.single { createPrenlyAppRatingStorage(this, it) } bind AppRatingStorage::class
	module.single { createPrenlyNotificationsPermissionProvider(this, it) } bind NotificationsPermissionProvider::class
	// ReplicaScreenActionProcessorImpl asks for DownloadIssueUseCase, so it and any other consumer
	// get this one instance.
	module.single { createDownloadIssueUseCaseImpl(this, it) } bind DownloadIssueUseCase::class
	module.single { createDefaultArticleFragmentStorage(this, it) } bind ArticleFragmentStorage::class
	// A new bridge is built on each lookup, and the caller must supply a String, a WebView and a
	// NavigationController through parametersOf, or resolution throws.
	module.factory { createJavascriptBridge(this, it) }
	// Registered with factory rather than a ViewModel-specific definition, so each lookup
	// constructs a fresh object and Koin itself keeps no reference to it.
	module.factory { createAudioPlayerViewModel(this, it) }
	module.factory { createInterstitialAdViewModel(this, it) }
	module.factory { createReplicaViewModel(this, it) }
	module.factory { createPodcastBrowserViewModel(this, it) }
	module.factory { createPodcastDetailsViewModel(this, it) }
	module.factory { createPodcastEpisodeViewModel(this, it) }
	module.factory { createStartPageViewModel(this, it) }
	module.factory { createPodcastStartPageViewModel(this, it) }
}

/**
 * The scope and params are unused; the object comes from AppKoinModule.appVariantConfig().
 */
private fun createAppVariantConfig(module: se.synenia.media.reader.di.module.AppKoinModule,
		scope: Scope, params: ParametersHolder): unnamed.AppVariantConfig = module.appVariantConfig()

/**
 * Only reached through the named("applicationScope") key declared above.
 */
private fun createApplicationCoroutineScope(module: se.synenia.media.reader.di.module.AppKoinModule,
		scope: Scope, params: ParametersHolder): unnamed.ApplicationCoroutineScope = module.applicationCoroutineScope()

private fun createAudioPlayerViewModel(scope: Scope,
		params: ParametersHolder): AudioPlayerViewModel = AudioPlayerViewModel()

/**
 * Both arguments are the singletons declared in this module, so every caller sees the same device
 * UUID factory and variant config.
 */
private fun createDefaultApiConfigurationProvider(scope: Scope,
		params: ParametersHolder): DefaultApiConfigurationProvider =
		DefaultApiConfigurationProvider(scope.get<DeviceUuidFactory>(), scope.get<AppVariantConfig>())

private fun createDefaultArticleFragmentStorage(scope: Scope,
		params: ParametersHolder): DefaultArticleFragmentStorage = DefaultArticleFragmentStorage()

private fun createDefaultExternalAudioDetailsProvider(scope: Scope,
		params: ParametersHolder): DefaultExternalAudioDetailsProvider =
		DefaultExternalAudioDetailsProvider(scope.get<Context>())

/**
 * The EventBus is not declared in this file and must come from an included module.
 */
private fun createDownloadIssueUseCaseImpl(scope: Scope,
		params: ParametersHolder): DownloadIssueUseCaseImpl = DownloadIssueUseCaseImpl(scope.get<EventBus>())

private fun createInterstitialAdViewModel(scope: Scope,
		params: ParametersHolder): InterstitialAdViewModel =
		InterstitialAdViewModel(scope.get<Application>(), scope.get<DispatcherProvider>(), scope.get<AdsManager>(),
		scope.get<ConsentManagementModuleHolder>())

/**
 * Two arguments come from the scope and three from the caller's parameters; those three are read
 * by type, so the String, WebView and NavigationController must all be present.
 */
private fun createJavascriptBridge(scope: Scope,
		params: ParametersHolder): JavascriptBridge = JavascriptBridge(scope.get<UserDataProvider>(),
		scope.get<Repository>(), params.get<String>(), params.get<WebView>(),
		params.get<JavascriptBridge.NavigationController>())

private fun createPodcastBrowserViewModel(scope: Scope,
		params: ParametersHolder): PodcastBrowserViewModel = PodcastBrowserViewModel(scope.get<PodcastManager>())

/**
 * PodcastDetailsArgs is required, and omitting it from parametersOf makes params.get throw when
 * the view model is requested.
 */
private fun createPodcastDetailsViewModel(scope: Scope,
		params: ParametersHolder): PodcastDetailsViewModel = PodcastDetailsViewModel(params.get<PodcastDetailsArgs>(),
		scope.get<PodcastManager>())

/**
 * The four Strings share one type, so they depend on Koin handing out same-typed parameters in the
 * order given; the caller must pass them in constructor order. The trailing getOrNull lets the
 * PodcastEpisode be left out, in which case null is passed.
 */
private fun createPodcastEpisodeViewModel(scope: Scope,
		params: ParametersHolder): PodcastEpisodeViewModel = PodcastEpisodeViewModel(params.get<String>(),
		params.get<String>(), params.get<String>(), params.get<String>(), params.getOrNull<PodcastEpisode>(),
		scope.get<PodcastManager>())

private fun createPodcastStartPageViewModel(scope: Scope,
		params: ParametersHolder): PodcastStartPageViewModel = PodcastStartPageViewModel(scope.get<PodcastManager>())

/**
 * AppRatingStorage resolves to the PrenlyAppRatingStorage singleton below, so the manager and any
 * other consumer share one storage.
 */
private fun createPrenlyAppRatingManager(scope: Scope,
		params: ParametersHolder): PrenlyAppRatingManager =
		PrenlyAppRatingManager(scope.get<Application>(), scope.get<DispatcherProvider>(), scope.get<AppRatingStorage>())

private fun createPrenlyAppRatingStorage(scope: Scope,
		params: ParametersHolder): PrenlyAppRatingStorage = PrenlyAppRatingStorage(scope.get<Context>())

private fun createPrenlyArticleAudioDetailsProvider(scope: Scope,
		params: ParametersHolder): PrenlyArticleAudioDetailsProvider = PrenlyArticleAudioDetailsProvider()

/**
 * Holds the Context from the scope for the singleton's whole lifetime.
 */
private fun createPrenlyDeviceUuidFactory(scope: Scope,
		params: ParametersHolder): PrenlyDeviceUuidFactory = PrenlyDeviceUuidFactory(scope.get<Context>())

private fun createPrenlyNotificationsPermissionProvider(scope: Scope,
		params: ParametersHolder): PrenlyNotificationsPermissionProvider =
		PrenlyNotificationsPermissionProvider(scope.get<Application>())

private fun createPrenlyUserDataProvider(scope: Scope,
		params: ParametersHolder): PrenlyUserDataProvider = PrenlyUserDataProvider()

private fun createPrenlyUserManagerProvider(scope: Scope,
		params: ParametersHolder): PrenlyUserManagerProvider = PrenlyUserManagerProvider()

/**
 * Because this is a singleton, the Context, AdsManager, DownloadIssueUseCase and ConfigRepository
 * it receives are fixed at first use and shared by every ReplicaViewModel.
 */
private fun createReplicaScreenActionProcessorImpl(scope: Scope,
		params: ParametersHolder): ReplicaScreenActionProcessorImpl =
		ReplicaScreenActionProcessorImpl(scope.get<Context>(), scope.get<AdsManager>(), scope.get<DownloadIssueUseCase>(),
		scope.get<ConfigRepository>())

/**
 * Each view model gets its own Params from the caller, but all of them share the one
 * ReplicaScreenActionProcessor singleton.
 */
private fun createReplicaViewModel(scope: Scope,
		params: ParametersHolder): ReplicaViewModel = ReplicaViewModel(scope.get<ReplicaDataProvider>(),
		params.get<ReplicaViewModel.Params>(), scope.get<ReplicaScreenActionProcessor>())

/**
 * The storage is built from the scope's Context, and one instance is shared through the
 * AudioQueueStorage interface.
 */
private fun createSharedPreferenceAudioQueueStorage(scope: Scope,
		params: ParametersHolder): SharedPreferenceAudioQueueStorage =
		SharedPreferenceAudioQueueStorage(scope.get<Context>())

/**
 * All eight arguments come from the scope and none from parameters, so a plain get() with no
 * parametersOf is enough.
 */
private fun createStartPageViewModel(scope: Scope,
		params: ParametersHolder): StartPageViewModel = StartPageViewModel(scope.get<Application>(),
		scope.get<ConfigRepository>(), scope.get<AppVariantConfig>(), scope.get<TitleManager>(),
		scope.get<IssueManager>(), scope.get<DeepLinkParser>(), scope.get<IssueDiskStore>(),
		scope.get<NotificationsPermissionProvider>())
