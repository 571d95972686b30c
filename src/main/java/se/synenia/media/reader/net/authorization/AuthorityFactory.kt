package se.synenia.media.reader.net.authorization

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.koin.java.KoinJavaComponent
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.OAuth2AuthorizationCode
import se.synenia.prenly.domain.model.UserPass
import unnamed.ConfigRepository
import java.lang.ref.WeakReference

/**
 * The authority for the login module of the current app configuration. The same authority is
 * returned while that module is unchanged, so a login in progress keeps its callback.
 */
object AuthorityFactory : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly, so this object never keeps a finished activity alive.
     */
    private var resumed: WeakReference<Activity>? = null
    /**
     * The module the authority was made for, compared by equals in getAuthority.
     */
    private var authority: Pair<Auth?, BaseAuthority>? = null

    /** Once, from Application.onCreate: authorities start their screens from the activity in front. */
    @JvmStatic
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    @Synchronized
    fun getAuthority(): BaseAuthority {
        val auth = KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.auth
        // An equal configuration, null included, keeps the instance; any change replaces it along
        // with its pending callback.
        authority?.let { (current, instance) -> if (current == auth) return instance }
        return create(auth).also { authority = auth to it }
    }

    /**
     * A disabled module, or OAuth without config, falls through to NoAuthority.
     */
    private fun create(auth: Auth?): BaseAuthority = when {
        auth is UserPass && auth.enabled -> UserPassAuthority()
        auth is OAuth2AuthorizationCode && auth.enabled && auth.config != null -> OAuthAuthority(auth.config.oauth2)
        else -> NoAuthority()
    }

    /**
     * Null while no activity is resumed, for example when the app is in the background.
     */
    internal fun resumedActivity(): Activity? = resumed?.get()

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so another activity's pause never clears the recorded one.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
