package se.synenia.media.reader.event

/**
 * Posted when the push-notification state changes: enabled is the user's choice, receive whether
 * notifications are actually delivered.
 */
data class NotificationStatusChangedEvent(val enabled: Boolean, val receive: Boolean)
