/*
 * Reports whether notifications are turned on for the app, asking NotificationManagerCompat with
 * the application context rather than an activity.
 */
package se.synenia.media.reader.pushmessages

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import unnamed.NotificationsPermissionProvider

class PrenlyNotificationsPermissionProvider(private val application: Application) : NotificationsPermissionProvider {
    override fun hasNotificationsPermission(): Boolean =
        NotificationManagerCompat.from(application).areNotificationsEnabled()
}
