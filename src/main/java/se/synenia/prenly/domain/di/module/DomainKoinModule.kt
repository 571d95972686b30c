/*
 * Registers DeepLinkParser as a Koin single, so every injection gets the same instance.
 */
package se.synenia.prenly.domain.di.module

import org.koin.core.module.Module
import se.synenia.prenly.domain.deeplinks.DeepLinkParser

/** The domain layer's definitions. */
class DomainKoinModule {
    val module: Module = org.koin.dsl.module {
        single { DeepLinkParser() }
    }
}
