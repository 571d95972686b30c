package se.synenia.media.reader.net.authorization

/** No login module (or one the app can't use): there is nothing to sign in to. */
class NoAuthority : BaseAuthority() {
    /**
     * Fails at once, so a caller of login(onResult) hears UNSUPPORTED before login returns.
     */
    override fun login(onLoggedIn: Runnable?) {
        failed(FailureReason.UNSUPPORTED)
    }

    /**
     * The server is never contacted, and the local session is left as it is.
     */
    override fun logout(onResult: (FailureReason?) -> Unit) {
        onResult(FailureReason.UNSUPPORTED)
    }
}
