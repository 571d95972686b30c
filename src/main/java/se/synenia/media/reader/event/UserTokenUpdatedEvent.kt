package se.synenia.media.reader.event

/** Posted when the user token changes: a new token after a login, "" after a (local) logout. */
data class UserTokenUpdatedEvent(val token: String)
