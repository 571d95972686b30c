/*
 * Signs in through UserPassLoginActivity against the local content server. It first fetches the
 * app configuration so the user/password authority is chosen, then submits a wrong password and
 * the right one. Each submit fills the fields, taps the button and pumps the main looper until the
 * expected outcome appears.
 */
package se.synenia.media.reader.net.authorization

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import contentserver.ContentServer
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import se.synenia.media.reader.R
import se.synenia.media.reader.usermanager.UserManager
import unnamed.ConfigRepository

@RunWith(RobolectricTestRunner::class)
class UserPassLoginTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    /**
     * Polls every 20 ms for at most 10 s, idling the main looper each time. It returns without
     * failing when [done] never holds, leaving the assertions that follow to catch it.
     */
    private fun UserPassLoginActivity.submit(user: String, password: String, done: () -> Boolean) {
        findViewById<EditText>(R.id.login_username)!!.setText(user)
        findViewById<EditText>(R.id.login_password)!!.setText(password)
        findViewById<Button>(R.id.login_button)!!.performClick()
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun theServersUserPassModuleSignsInWithTheRightPasswordOnly() {
        // A forced fetch that blocks until done, so AuthorityFactory reflects the server's
        // configuration before the check.
        GlobalContext.get().get<ConfigRepository>().fetchAppConfig(true).blockingAwait()
        assertTrue(AuthorityFactory.getAuthority() is UserPassAuthority)

        val activity = Robolectric.buildActivity(UserPassLoginActivity::class.java).setup().get()
        val error = activity.findViewById<TextView>(R.id.login_error)!!
        activity.submit("reader", "wrong") { error.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.login_failed_wrong_credentials), error.text.toString())
        // A wrong password shows the error text, keeps the screen open and logs nobody in.
        assertFalse(activity.isFinishing || UserManager.isLoggedIn())

        // The right password finishes the activity with RESULT_OK and leaves the user logged in.
        activity.submit("reader", "reader") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(UserManager.isLoggedIn())
    }
}
