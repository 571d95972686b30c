/*
 * Builds a login form in code and signs in on a background thread. Submit disables the button,
 * then runs authenticate and the user-info fetch on the io scheduler. Back on the main thread, it
 * either finishes with RESULT_OK or re-enables the button and shows an error. The pending request
 * is disposed in onDestroy.
 */
package se.synenia.media.reader.net.authorization

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * Asks for a user name and password and signs in with them; finishes with RESULT_OK once signed
 * in (the user's details fetched), or RESULT_CANCELED when the user backs out.
 */
class UserPassLoginActivity : FragmentActivity() {
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.login_title)
        val username = EditText(this).apply {
            id = R.id.login_username
            setHint(R.string.login_username)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val password = EditText(this).apply {
            id = R.id.login_password
            setHint(R.string.login_password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val error = TextView(this).apply { id = R.id.login_error }
        val submit = Button(this).apply {
            id = R.id.login_button
            setText(R.string.login_button)
        }
        submit.setOnClickListener {
            // The button stays disabled until the request ends, so a second tap can't start
            // another sign-in while one is running.
            submit.isEnabled = false
            error.text = null
            // The text is read here on the main thread, because the fromAction block runs on io
            // and must not touch the views.
            val name = username.text.toString()
            val secret = password.text.toString()
            request = Completable.fromAction {
                val repository = RepositoryFactory.obtainRepo()
                val response = repository.authenticate(name, secret, false)
                // A failed response is thrown so the chain ends in the error callback. The user's
                // details are fetched only after authentication succeeds.
                if (!response.indicatesSuccess()) throw response.error
                repository.blockingRequestUserInfo()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                submit.isEnabled = true
                // Any failure shows the wrong-credentials message, network errors included.
                error.setText(R.string.login_failed_wrong_credentials)
            })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(username)
            addView(password)
            addView(error)
            addView(submit)
        })
        // RESULT_CANCELED is the default, so leaving any way other than success reports it.
        // Success overwrites it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onDestroy() {
        // Disposing keeps the result callbacks from touching a destroyed activity.
        request?.dispose()
        super.onDestroy()
    }
}
