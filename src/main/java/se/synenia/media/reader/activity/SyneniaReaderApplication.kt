/*
 * Records the application as a static instance before anything else, registers two helpers with
 * it, then starts Koin with the app module. adsManager and other Koin lookups work only after
 * onCreate has run.
 */
package se.synenia.media.reader.activity

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.di.module.AppKoinModule
import org.koin.ksp.generated.module
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.utils.SnackBarHelper

class SyneniaReaderApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so code run from the calls below can already reach the application
        // through context.
        instance = this
        SnackBarHelper.register(this)
        AuthorityFactory.register(this)
        startKoin {
            androidContext(this@SyneniaReaderApplication)
            modules(AppKoinModule().module)
        }
    }

    /**
     * Looked up in Koin on every read rather than cached, so it fails if Koin has not been
     * started.
     */
    val adsManager: AdsManager
        get() = KoinJavaComponent.get(AdsManager::class.java)

    /** Only emulated processes (and Robolectric, after each test) terminate this way. */
    override fun onTerminate() {
        // Stopping Koin lets a later startKoin, such as in the next test, start again instead of
        // finding Koin already running.
        stopKoin()
        super.onTerminate()
    }

    companion object {
        @JvmStatic
        lateinit var instance: SyneniaReaderApplication
            /**
             * Reading instance or context before onCreate throws, because the lateinit value is
             * not yet set.
             */
            private set

        @JvmStatic
        val context: Context
            get() = instance
    }
}
