/*
 * Reports whether a user is signed in by asking UserManager each time.
 */
package se.synenia.media.reader.account.service

import se.synenia.media.reader.usermanager.UserManager
import se.synenia.prenly.domain.account.service.UserDataProvider

class PrenlyUserDataProvider : UserDataProvider {
    override fun isLoggedIn(): Boolean = UserManager.isLoggedIn()
}
