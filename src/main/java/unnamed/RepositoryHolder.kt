/*
 * Returns one shared Repository and decides when to rebuild it by reference identity of the
 * ApiConfigurationProvider argument. A provider equal in value but a different object still causes
 * a rebuild. When the provider matches, the other eleven arguments are ignored, so changing only
 * those has no effect. Building, storing into PrenlyRepositoryImpl.instance and recording the
 * provider all happen under one lock, so the check and the rebuild cannot interleave between
 * threads.
 */
package unnamed

import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryContextTokenStorageProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.Repository

/**
 * Keeps the app's one repository. It is built on first use, and again when the app's wiring
 * hands in another ApiConfigurationProvider (a restarted Koin); PrenlyRepositoryImpl.instance is
 * the one returned.
 */
object RepositoryHolder {
    /**
     * Null before the first call, so the first call always builds. After that it is the provider
     * the current instance was built with.
     */
    private var builtWith: ApiConfigurationProvider? = null

    /**
     * Synchronized on the object: if two threads pass the same new provider at once, the second
     * sees builtWith already set and skips the build.
     */
    @Synchronized
    fun getInstance(
        issueCacheProvider: RepositoryIssueCacheProvider,
        storageUtilsProvider: RepositoryStorageUtilsProvider,
        apiConfigurationProvider: ApiConfigurationProvider,
        analyticsProvider: ReaderAnalyticsProvider,
        userManagerProvider: UserManagerProvider,
        eventBusProvider: RepositoryEventBusProvider,
        cacheProvider: RepositoryCacheProvider,
        contextTokenStorageProvider: RepositoryContextTokenStorageProvider,
        titleStorageUtilsProvider: RepositoryTitleStorageUtilsProvider,
        appVariantConfig: AppVariantConfig,
        notificationsPermissionProvider: NotificationsPermissionProvider,
        scope: ApplicationCoroutineScope,
    ): Repository {
        // `!==` compares references. For example, a second Koin start that creates a new provider
        // object rebuilds the repository even when its settings are identical.
        if (builtWith !== apiConfigurationProvider) {
            // The factory inside is built from the same provider and from the app's versionCode as
            // a string. A new WebSessionManager is made on each build and shares the storage and
            // event bus providers with the repository.
            PrenlyRepositoryImpl.instance = PrenlyRepositoryImpl(
                issueCacheProvider,
                storageUtilsProvider,
                analyticsProvider,
                eventBusProvider,
                cacheProvider,
                PrenlyRepositoryFactory(
                    apiConfigurationProvider,
                    contextTokenStorageProvider,
                    appVariantConfig.versionCode.toString(),
                ),
                WebSessionManager(storageUtilsProvider, eventBusProvider),
                titleStorageUtilsProvider,
                userManagerProvider,
                notificationsPermissionProvider,
                apiConfigurationProvider,
                scope,
            )
            // This is set only after the constructor returns, so if construction throws, the next
            // call tries again.
            builtWith = apiConfigurationProvider
        }
        // The value is read from the shared field, not from a local. If other code assigns that
        // field, its value is what callers get until the next rebuild.
        return PrenlyRepositoryImpl.instance
    }
}
