package se.synenia.media.reader.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

/**
 * Shows messages as snackbars on the activity in front. register(application) must run once, from
 * Application.onCreate, so that activity is known; with none in front a message is dropped.
 */
object SnackBarHelper : Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so this holder does not keep the activity from being collected.
     */
    private var resumedActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun showSnackBar(message: String) {
        // With no activity resumed, the message is dropped.
        val activity = resumedActivity?.get() ?: return
        // May be called from any thread; the snackbar is made on the UI thread.
        activity.runOnUiThread {
            Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only for the activity held, so a pause reported late does not clear a newer one.
        if (resumedActivity?.get() === activity) {
            resumedActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
