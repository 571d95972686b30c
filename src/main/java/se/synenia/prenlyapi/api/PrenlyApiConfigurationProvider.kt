/*
 * Exposes the current API configuration as a StateFlow, so a value is always present and
 * collectors see each change.
 */
package se.synenia.prenlyapi.api

import kotlinx.coroutines.flow.StateFlow

interface PrenlyApiConfigurationProvider {
    val apiConfiguration: StateFlow<PrenlyApiConfiguration>
}
