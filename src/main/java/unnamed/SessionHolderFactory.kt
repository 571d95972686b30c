/*
 * A single-method factory, so a function reference can supply REST API instances.
 */
package unnamed

import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import se.synenia.prenlyapi.api.PrenlyRestApiImpl

fun interface SessionHolderFactory {
    fun create(configuration: PrenlyApiConfiguration): PrenlyRestApiImpl
}
