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
    /** What to run after the login in progress succeeds. */
    protected var pendingOnLoggedIn: Runnable? = null

    /** Starts a login; [onLoggedIn] runs on the main thread once it succeeds. */
    abstract fun login(onLoggedIn: Runnable?)

    /** The result of an activity this authority started through the host. */
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) loggedIn() else pendingOnLoggedIn = null
    }

    /** An authorization code came back on the app's login redirect. */
    open fun handleLoginCodeFromRedirect(code: String, state: String?) {
        pendingOnLoggedIn = null
    }

    /** The login module's logout redirect came back: the session ends here too. */
    open fun handleLogoutSuccessFromRedirect() {
        Completable.fromAction {
            RepositoryFactory.obtainRepo().clearContextTokenData()
            Preferences.setPrenlyToken("")
            RepositoryStorageUtilsProvider.user = null
        }.subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }

    /**
     * Runs [signIn] (a blocking server call) off the main thread, then fetches the user's details
     * and runs the pending callback, or drops it when signing in failed.
     */
    protected fun signInThen(signIn: () -> ApiEmptyResponse, onFailure: (Throwable) -> Unit = {}) {
        Completable.fromAction {
            val response = signIn()
            if (!response.indicatesSuccess()) throw response.error
            RepositoryFactory.obtainRepo().blockingRequestUserInfo()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loggedIn() }, { pendingOnLoggedIn = null; onFailure(it) })
    }

    protected fun loggedIn() {
        val onLoggedIn = pendingOnLoggedIn
        pendingOnLoggedIn = null
        onLoggedIn?.run()
    }
}
