package se.synenia.media.reader.net

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ConfigRepository

/**
 * The configuration is read on each call and is never cached here.
 */
object SyneniaContentApi : KoinComponent {
    /** The app configuration's media host; null while there is none. */
    @JvmStatic
    fun getMediaHost(): String? = get<ConfigRepository>().getAppConfig()?.mediaHost
}
