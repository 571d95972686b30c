/*
 * Registers the app's older services in one Koin module, each as a single instance. Constructor
 * arguments are resolved with get() from the same graph by parameter type. Each bind also makes a
 * service resolvable through its interface, so callers ask for TitleStorage, IssueManager,
 * TitleManager and the like.
 */
package se.synenia.media.reader.di.module

import org.koin.core.module.Module
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.thread.EventBus
import org.koin.dsl.bind
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManager
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.api.RepositoryTitleApi
import se.synenia.media.reader.titlemanager.storage.SharedPreferencesTitleStorage
import se.synenia.media.reader.titlemanager.storage.TitleStorage
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.podcastmanager.PodcastManager
import unnamed.DefaultDispatcherProvider
import unnamed.DispatcherProvider
import unnamed.DefaultReplicaDataProvider
import unnamed.ReplicaDataProvider

class LegacyKoinModule {
    val module: Module = org.koin.dsl.module {
        // single creates one instance on first request and hands that same instance to every later
        // get.
        single { EventBus.getDefault() }
        single { PrenlySSLConfigurationProvider() }
        single { AdsManager(get()) }
        single { SharedPreferencesTitleStorage() } bind TitleStorage::class
        single { AutomaticDownloadManager() }
        single { PrenlyIssueManager(get()) } bind IssueManager::class
        single { PodcastManager(get()) }
        single { DefaultDispatcherProvider() } bind DispatcherProvider::class
        single { DefaultReplicaDataProvider() } bind ReplicaDataProvider::class
        // The second argument is named explicitly as AutomaticDownloadManager. RepositoryTitleApi
        // is constructed directly rather than taken from the graph.
        single { TitleManagerImpl(get(), get<AutomaticDownloadManager>(), RepositoryTitleApi()) } bind TitleManager::class
    }
}
