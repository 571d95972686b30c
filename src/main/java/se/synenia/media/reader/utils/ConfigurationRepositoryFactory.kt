package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ConfigRepository

object ConfigurationRepositoryFactory : KoinComponent {
    fun getRepo(): ConfigRepository = get()
}
