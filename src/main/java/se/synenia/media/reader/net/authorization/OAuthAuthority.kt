package se.synenia.media.reader.net.authorization

import android.net.Uri
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.prenly.domain.model.OAuth2AuthorizationCode
import java.util.UUID

/**
 * Signs in with an OAuth2 authorization code: the browser shows the login module's page, which
 * redirects to [redirectUri] with the code; the server exchanges it for the app's token.
 */
class OAuthAuthority(private val config: OAuth2AuthorizationCode.Oauth2) : BaseAuthority() {
    private var state: String? = null

    override fun login(onLoggedIn: Runnable?) {
        // failed() returns Unit, so it can stand as the value of the return. Nothing is stored
        // when there is no endpoint or no resumed host.
        val endpoint = config.authorizationEndpoint ?: return failed(FailureReason.ERROR)
        val host = AuthorityFactory.resumedActivity() as? AuthorizationHostActivity ?: return failed(FailureReason.ERROR)
        pendingOnLoggedIn = onLoggedIn
        // A new random state for each login; the redirect has to bring the same value back.
        val state = UUID.randomUUID().toString().also { this.state = it }
        val url = Uri.parse(endpoint).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirectUri())
            .appendQueryParameter("state", state)
        // client_id and scope are added only when configured.
        config.clientId?.let { url.appendQueryParameter("client_id", it) }
        config.scope?.let { url.appendQueryParameter("scope", it) }
        host.startOAuthActivity(url.build())
    }

    /** The login screen could not be shown: the login is over. */
    fun loginActivityError() {
        failed(FailureReason.ERROR)
        state = null
    }

    /** A code whose state does not match the login started here is not used. */
    override fun handleLoginCodeFromRedirect(code: String, state: String?) {
        // A code is rejected only when both states are known and differ. A redirect without a
        // state, or one arriving with no login pending, is accepted.
        if (state != null && this.state != null && state != this.state) {
            loginActivityError()
            return
        }
        // The pending state is used only once.
        this.state = null
        // The redirect_uri sent here is the same one the authorization request used.
        signInThen({ RepositoryFactory.obtainRepo().getTokenByAuthorizationCode(code, redirectUri()) }) {
            // The snackbar comes in addition to the ERROR the pending failure callback gets.
            SnackBarHelper.showSnackBar(
                SyneniaReaderApplication.context.getString(se.synenia.media.reader.base.R.string.login_failed_general),
            )
        }
    }

    companion object {
        /** The app's own login redirect: `{packageName}://auth/login`. */
        @JvmStatic
        fun redirectUri(): String = "${SyneniaReaderApplication.context.packageName}://auth/login"
    }
}
