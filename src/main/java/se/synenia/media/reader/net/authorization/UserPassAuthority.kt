package se.synenia.media.reader.net.authorization

import se.synenia.media.reader.dialog.AuthorizationHostActivity

/** Signs in with a user name and password, asked for in [UserPassLoginActivity]. */
class UserPassAuthority : BaseAuthority() {
    override fun login(onLoggedIn: Runnable?) {
        val host = AuthorityFactory.resumedActivity() as? AuthorizationHostActivity ?: return failed(FailureReason.ERROR)
        pendingOnLoggedIn = onLoggedIn
        // The host returns the screen's result to onResult(), where RESULT_OK signs in and
        // anything else cancels.
        host.startAuthorityActivity(this, UserPassLoginActivity::class.java, REQUEST_CODE, null)
    }

    companion object {
        /**
         * Marks the result of the login screen for the host.
         */
        const val REQUEST_CODE = 4101
    }
}
