package unnamed

import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider

/**
 * The user's session on this device.
 */
class WebSessionManager(
    private val storage: RepositoryStorageUtilsProvider,
    private val eventPublisher: EventPublisher,
) {
    /** Ends the session without asking the server: forgets the token and the user, and says so. */
    fun logoutLocally() {
        // The token and the user are cleared before the event is posted, so a listener that reads
        // them on the event finds both gone.
        Preferences.setPrenlyToken("")
        storage.user = null
        eventPublisher.postUserTokenUpdatedEvent("")
    }
}
