/*
 * Builds the repository by passing RepositoryHolder.getInstance the object providers from this
 * package together with dependencies resolved from Koin.
 */
package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.prenly.domain.model.Repository

import unnamed.ApiConfigurationProvider
import unnamed.AppVariantConfig
import unnamed.ApplicationCoroutineScope
import unnamed.NotificationsPermissionProvider
import unnamed.RepositoryHolder
import unnamed.UserManagerProvider

object RepositoryFactory : KoinComponent {

    /**
     * Koin must already be started, with definitions for each requested type, including a
     * coroutine scope under the "applicationScope" qualifier, or get fails. Whether each call
     * creates a new repository depends on RepositoryHolder.
     */
    fun obtainRepo(): Repository {
        return RepositoryHolder.getInstance(
            RepositoryIssueCacheProvider,
            RepositoryStorageUtilsProvider,
            get<ApiConfigurationProvider>(),
            ReaderAnalyticsProvider,
            get<UserManagerProvider>(),
            RepositoryEventBusProvider,
            RepositoryCacheProvider,
            RepositoryContextTokenStorageProvider,
            RepositoryTitleStorageUtilsProvider,
            get<AppVariantConfig>(),
            get<NotificationsPermissionProvider>(),
            get<ApplicationCoroutineScope>(named("applicationScope")),
        )
    }
}
