package se.synenia.prenly.domain.account.service

/** What the app knows of the reader's account. */
interface UserDataProvider {
    /**
     * This says whether the reader is logged in at the moment of the call.
     */
    fun isLoggedIn(): Boolean
}
