/*
 * Declares Koin singletons for the repository layer. The Repository comes from
 * RepositoryFactory.obtainRepo(), and the issue disk store is the RepositoryStorageUtilsProvider
 * object itself. ConfigRepository gets its own PrenlyRepositoryFactory, built from the default API
 * configuration and the app's versionCode.
 */
package unnamed

import org.koin.core.module.Module
import se.synenia.media.reader.utils.DefaultApiConfigurationProvider
import se.synenia.media.reader.utils.RepositoryContextTokenStorageProvider
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.Repository

class RepositoryKoinModule {
    val module: Module = org.koin.dsl.module {
        single<Repository> { RepositoryFactory.obtainRepo() }
        single<IssueDiskStore> { RepositoryStorageUtilsProvider }
        single {
            val variantConfig = get<AppVariantConfig>()
            val apiConfigurationProvider = get<DefaultApiConfigurationProvider>()
            val factory = PrenlyRepositoryFactory(apiConfigurationProvider, RepositoryContextTokenStorageProvider,
                variantConfig.versionCode.toString())
            // The bare get() resolves the second constructor parameter by its declared type. The
            // SessionHolderFactory is built from createApi of the factory made just above.
            ConfigRepository(variantConfig, get(), apiConfigurationProvider, SessionHolderFactory(factory::createApi))
        }
    }
}
