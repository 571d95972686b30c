package unnamed

import android.app.Activity
import androidx.core.app.ActivityCompat

/** Runtime-permission questions the start page asks. */
object PermissionChecks {
    /** Whether Android wants the app to explain the notification permission before asking again. */
    @JvmStatic
    fun shouldShowRationale(activity: Activity): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.POST_NOTIFICATIONS")
}
