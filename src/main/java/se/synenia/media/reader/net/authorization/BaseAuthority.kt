package se.synenia.media.reader.net.authorization

import android.app.Activity
import android.content.Intent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.net.ApiEmptyResponse

/**
 * Signs the user in with the login module the app configuration names. A login started with a
 * callback runs that callback once the user is signed in.
 */
abstract class BaseAuthority {
    /** Why a login or logout did not happen. */
    enum class FailureReason { CANCELED, UNSUPPORTED, ERROR }

    /** What to run after the login in progress succeeds. */
    protected var pendingOnLoggedIn: Runnable? = null

    /** What to tell when the login in progress ends without signing in. */
    private var pendingOnFailure: ((FailureReason) -> Unit)? = null

    /** Starts a login; [onLoggedIn] runs on the main thread once it succeeds. */
    abstract fun login(onLoggedIn: Runnable?)

    /** Starts a login; [onResult] gets null once signed in, else why the login ended without it. */
    fun login(onResult: (FailureReason?) -> Unit) {
        // Set before the login starts, because a subclass may call failed() synchronously
        // (NoAuthority does), and that call must already see this callback.
        pendingOnFailure = { onResult(it) }
        login(Runnable { onResult(null) })
    }

    /**
     * Signs out on the server, then ends the session on this device; [onResult] gets null when
     * done, ERROR when the server could not be told.
     */
    open fun logout(onResult: (FailureReason?) -> Unit) {
        Completable.fromAction {
            // A failed server logout throws here, so the local session is kept and onResult gets
            // ERROR.
            RepositoryFactory.obtainRepo().logout().blockingFirst().error?.let { throw it }
            endSessionLocally()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(null) }, { onResult(FailureReason.ERROR) })
    }

    /** The result of an activity this authority started through the host. */
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK counts as a cancel, including the RESULT_CANCELED the
        // login screen sets up front.
        if (resultCode == Activity.RESULT_OK) loggedIn() else failed(FailureReason.CANCELED)
    }

    /** An authorization code came back on the app's login redirect. */
    open fun handleLoginCodeFromRedirect(code: String, state: String?) {
        // An authority that does not sign in through a redirect treats an arriving code as an
        // error.
        failed(FailureReason.ERROR)
    }

    /** The login module's logout redirect came back: the session ends here too. */
    open fun handleLogoutSuccessFromRedirect() {
        // Nobody waits on this, so an error while clearing the session is dropped.
        Completable.fromAction { endSessionLocally() }.subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }

    private fun endSessionLocally() {
        RepositoryFactory.obtainRepo().clearContextTokenData()
        Preferences.setPrenlyToken("")
        RepositoryStorageUtilsProvider.user = null
    }

    /**
     * Runs [signIn] (a blocking server call) off the main thread, then fetches the user's details
     * and runs the pending callback, or drops it when signing in failed.
     */
    protected fun signInThen(signIn: () -> ApiEmptyResponse, onFailure: (Throwable) -> Unit = {}) {
        Completable.fromAction {
            val response = signIn()
            // A failed response throws its error, so the user details are not fetched and the
            // failure path runs.
            if (!response.indicatesSuccess()) throw response.error
            // If this throws, the login counts as failed even though the sign-in succeeded.
            RepositoryFactory.obtainRepo().blockingRequestUserInfo()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loggedIn() }, { failed(FailureReason.ERROR); onFailure(it) })
    }

    /** Signed in: the start page then offers to transfer the device's favorites to the user (show_transfer_favorites). */
    protected fun loggedIn() {
        Preferences.setShowTransferFavorites(true)
        // Callbacks are cleared before the callback runs, so a callback that starts a new login
        // keeps the new login's callbacks.
        val onLoggedIn = pendingOnLoggedIn
        pendingOnLoggedIn = null
        pendingOnFailure = null
        onLoggedIn?.run()
    }

    /** The login in progress ended without signing in: its callbacks are dropped, the failure told. */
    protected fun failed(reason: FailureReason) {
        // Cleared before telling, as in loggedIn, so a new login started from the failure callback
        // is not wiped.
        val onFailure = pendingOnFailure
        pendingOnLoggedIn = null
        pendingOnFailure = null
        onFailure?.invoke(reason)
    }
}
