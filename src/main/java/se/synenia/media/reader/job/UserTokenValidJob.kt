package se.synenia.media.reader.job

import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * Asks the server whether the signed-in user's token is still valid; a rejected token ends the
 * session locally (the repository does that). Nothing to ask without a token.
 */
class UserTokenValidJob : Runnable {
    override fun run() {
        // The token is empty after a logout, as UserTokenUpdatedEvent carries, so no request
        // follows.
        if (Preferences.getPrenlyToken().isNotEmpty()) {
            RepositoryFactory.obtainRepo().userTokenValid()
        }
    }
}
