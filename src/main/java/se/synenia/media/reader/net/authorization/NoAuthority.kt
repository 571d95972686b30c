package se.synenia.media.reader.net.authorization

/** No login module (or one the app can't use): there is nothing to sign in to. */
class NoAuthority : BaseAuthority() {
    override fun login(onLoggedIn: Runnable?) {
        pendingOnLoggedIn = null
    }
}
