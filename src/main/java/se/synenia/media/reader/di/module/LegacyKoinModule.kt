package se.synenia.media.reader.di.module

import org.koin.core.module.Module
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.thread.EventBus

class LegacyKoinModule {
    val module: Module = org.koin.dsl.module {
        single { EventBus.getDefault() }
        single { PrenlySSLConfigurationProvider() }
        single { AdsManager(get()) }
    }
}
