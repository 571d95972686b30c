/*
 * Extends the Prenly API configuration provider with a base URL for JSON-RPC calls.
 */
package unnamed

import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider

interface ApiConfigurationProvider : PrenlyApiConfigurationProvider {
    fun getBaseJsonRpcUrl(): String
}
