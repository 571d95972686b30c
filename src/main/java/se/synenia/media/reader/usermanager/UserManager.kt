package se.synenia.media.reader.usermanager

import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider

/** The signed-in state of the app's user. */
object UserManager {
    /** True when a user's details are stored and the session token that came with them is kept. */
    @JvmStatic
    fun isLoggedIn(): Boolean =
        Preferences.getPrenlyToken().isNotEmpty() && RepositoryStorageUtilsProvider.user?.userId?.isNotEmpty() == true
}
