/*
 * Koin singleton, bound as a FlavorCmpModuleProvider, that builds a Didomi module only for a
 * DidomiCmp configuration and returns null otherwise. The factory is resolved on the first such
 * build.
 */
package se.synenia.media.reader.consentmanagement

import org.koin.core.annotation.Singleton
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp

@Singleton(binds = [FlavorCmpModuleProvider::class])
internal class DidomiCmpModuleProvider(
    private val didomiCmpModuleFactory: Lazy<DidomiCmpModuleFactory>,
) : FlavorCmpModuleProvider {

    override fun tryCreateModule(configuration: Cmp?): ConsentManagementModule? {
        return when (configuration) {
            is DidomiCmp -> didomiCmpModuleFactory.value.createModule(configuration)
            else -> null
        }
    }
}
