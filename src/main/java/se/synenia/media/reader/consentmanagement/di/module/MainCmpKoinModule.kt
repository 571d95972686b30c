/*
 * Registers consent management in Koin: the holder object, a Didomi module factory built from the
 * injected Application, and a Didomi provider.
 */
package se.synenia.media.reader.consentmanagement.di.module

import org.koin.core.module.Module
import org.koin.dsl.bind
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.DidomiCmpModuleFactory
import se.synenia.media.reader.consentmanagement.DidomiCmpModuleProvider
import se.synenia.media.reader.consentmanagement.FlavorCmpModuleProvider

/** The consent management definitions. */
class MainCmpKoinModule {
    val module: Module = org.koin.dsl.module {
        single { ConsentManagementModuleHolder }
        single { DidomiCmpModuleFactory(get()) }
        // The provider gets a lazy injection and is also bound as FlavorCmpModuleProvider, so the
        // holder's getAll lookup finds it.
        single { DidomiCmpModuleProvider(inject()) } bind FlavorCmpModuleProvider::class
    }
}
