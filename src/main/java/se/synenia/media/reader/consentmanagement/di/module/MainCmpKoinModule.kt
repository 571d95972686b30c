package se.synenia.media.reader.consentmanagement.di.module

import org.koin.core.module.Module
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder

/** The consent management definitions. */
class MainCmpKoinModule {
    val module: Module = org.koin.dsl.module {
        single { ConsentManagementModuleHolder }
    }
}
