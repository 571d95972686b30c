/*
 * Passes repository notifications to the app as event objects posted on the default EventBus
 * instance, for UI subscribers to handle. The silent push unregister error is the exception: it
 * shows a snackbar with a localized generic error message directly.
 */
package se.synenia.media.reader.utils

import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.base.R
import se.synenia.media.reader.event.NotificationStatusChangedEvent
import se.synenia.media.reader.event.SharingUrlEvent
import se.synenia.media.reader.event.UserInfoUpdatedEvent
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.event.net.NoInternetConnectionEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.prenly.domain.model.User

import unnamed.EventPublisher

object RepositoryEventBusProvider : EventPublisher {

    /**
     * Posts an event that marks the server as unreachable; the method below lets the event work
     * out the cause itself.
     */
    override fun postNoInternetConnection() {
        EventBus.getDefault().post(NoInternetConnectionEvent.unreachableServer())
    }

    override fun postNoInternetConnectionAutoDetermine() {
        EventBus.getDefault().post(NoInternetConnectionEvent.autoDetermineCause())
    }

    /**
     * Not part of EventPublisher, so callers need this object directly.
     */
    fun postNotificationStatusChanged(enabled: Boolean, receive: Boolean) {
        EventBus.getDefault().post(NotificationStatusChangedEvent(enabled, receive))
    }

    override fun postSharingUrl(sharingLink: String) {
        EventBus.getDefault().post(SharingUrlEvent(sharingLink))
    }

    /**
     * Shows UI immediately rather than posting an event, so it needs the application instance and
     * its string resources.
     */
    fun postUnregisterSilentPushError() {
        SnackBarHelper.showSnackBar(SyneniaReaderApplication.instance.getString(R.string.an_error_occurred))
    }

    override fun postUserInfoUpdated(user: User) {
        EventBus.getDefault().post(UserInfoUpdatedEvent(user))
    }

    override fun postUserTokenUpdatedEvent(token: String) {
        EventBus.getDefault().post(UserTokenUpdatedEvent(token))
    }
}
