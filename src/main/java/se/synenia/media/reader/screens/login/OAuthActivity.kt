/*
 * A screen-less hand-off: LoginContract starts it with the login URL as intent data, and it tries
 * to open that URL in a browser, sets a result and finishes at once. LoginContract.parseResult
 * turns that result into a LoginResult, so Success only means that the browser was launched, not
 * that the login finished.
 */
package se.synenia.media.reader.screens.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens a login module's page in the browser. Its redirect comes back to the app as a VIEW intent;
 * this activity only reports whether the page could be shown.
 */
class OAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.data
        val result = Intent()
        if (url == null) {
            // There is no URL to open, so ERROR_GENERAL is reported.
            setResult(RESULT_CANCELED, result.putExtra(EXTRA_ERROR_CODE, ERROR_GENERAL))
        } else {
            try {
                // CATEGORY_BROWSABLE limits the targets to activities that accept browsable links;
                // when there is no such activity, startActivity throws ActivityNotFoundException.
                startActivity(Intent(Intent.ACTION_VIEW, url).addCategory(Intent.CATEGORY_BROWSABLE))
                setResult(RESULT_OK, result)
            } catch (e: ActivityNotFoundException) {
                setResult(RESULT_CANCELED, result.putExtra(EXTRA_ERROR_CODE, ERROR_NO_BROWSER))
            }
        }
        finish()
    }

    sealed class LoginResult {
        data object Success : LoginResult()

        /** [errorCode]: [ERROR_NO_BROWSER] or [ERROR_GENERAL]. */
        data class Error(val errorCode: Int) : LoginResult()
    }

    class LoginContract : ActivityResultContract<Uri, LoginResult>() {
        override fun createIntent(context: Context, input: Uri): Intent =
            Intent(context, OAuthActivity::class.java).setData(input)

        override fun parseResult(resultCode: Int, intent: Intent?): LoginResult =
            if (resultCode == RESULT_OK) {
                LoginResult.Success
            } else {
                // Any result other than OK that has no error code, a null intent included, is
                // reported as ERROR_GENERAL.
                LoginResult.Error(intent?.getIntExtra(EXTRA_ERROR_CODE, ERROR_GENERAL) ?: ERROR_GENERAL)
            }
    }

    companion object {
        const val ERROR_GENERAL = 100
        const val ERROR_NO_BROWSER = 101
        private const val EXTRA_ERROR_CODE = "error_code"
    }
}
