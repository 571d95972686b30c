/*
 * Keeps the API configuration in a MutableStateFlow that starts as an AppConfigApiConfiguration
 * built from the variant config and null, and exposes it read-only. The JSON-RPC base URL comes
 * straight from the variant config, not from the flow.
 */
package se.synenia.media.reader.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import unnamed.ApiConfigurationProvider
import unnamed.AppConfigApiConfiguration
import unnamed.AppVariantConfig

/**
 * Holds the current API configuration: the variant's server until an app configuration is
 * fetched, then what ConfigRepository swaps in.
 */
class DefaultApiConfigurationProvider(
    deviceUuidFactory: DeviceUuidFactory,
    @JvmField val baseUrlProvider: AppVariantConfig,
) : ApiConfigurationProvider {
    /**
     * Public and mutable, so other code can replace the configuration; collectors of
     * apiConfiguration then receive the new value.
     */
    @JvmField val state = MutableStateFlow<PrenlyApiConfiguration>(AppConfigApiConfiguration(baseUrlProvider, null))
    @JvmField val configurationState: StateFlow<PrenlyApiConfiguration> = state.asStateFlow()

    override val apiConfiguration: StateFlow<PrenlyApiConfiguration>
        get() = configurationState

    override fun getBaseJsonRpcUrl(): String = baseUrlProvider.apiBaseUrl
}
