/*
 * Builds the foreground notification from the session controller's current metadata and cancels it
 * by a fixed id. buildNotification registers the low-importance channel on every call; creating a
 * channel that already exists only updates its name. The channel has to exist before the
 * notification is posted on Android 8 and above.
 */
package unnamed

import android.app.Notification
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import se.synenia.media.reader.R

/** The notification the service shows while it plays in the foreground. */
class AudioNotificationManager(private val context: Context, private val controller: MediaControllerCompat) {
    /**
     * A fixed id, so release() can cancel only a notification that was posted under this same id.
     */
    val notificationId: Int = 1
    private val notificationManager = NotificationManagerCompat.from(context)

    fun buildNotification(): Notification {
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.app_name))
                .build()
        )
        // With no metadata, the notification has no title and no text.
        val description = controller.metadata?.description
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(description?.title)
            .setContentText(description?.subtitle)
            .setContentIntent(controller.sessionActivity)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(MediaStyle().setMediaSession(controller.sessionToken))
            .build()
    }

    fun release() {
        notificationManager.cancel(notificationId)
    }

    private companion object {
        const val CHANNEL_ID = "audio_playback"
    }
}
