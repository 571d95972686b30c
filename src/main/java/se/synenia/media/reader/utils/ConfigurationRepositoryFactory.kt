package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ConfigRepository

/** The app configuration repository for code that is not built by Koin. */
object ConfigurationRepositoryFactory : KoinComponent {
    /**
     * Resolved from Koin on each call; fails if Koin has not been started.
     */
    fun getRepo(): ConfigRepository = get()
}
