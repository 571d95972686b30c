package unnamed

import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider

/**
 * Builds the REST clients; clientSettings tells the JSON-RPC client where the server is.
 */
class PrenlyRepositoryFactory(
    val clientSettings: ApiConfigurationProvider,
    private val contextTokenStorage: ContextTokenStorageProvider,
    private val appVersion: String,
) {
    /**
     * Every client gets this factory's token storage and app version; only the configuration
     * varies between calls.
     */
    fun createApi(configuration: PrenlyApiConfiguration): PrenlyRestApiImpl =
        PrenlyRestApiImpl.getInstance(configuration, contextTokenStorage, appVersion)
}
