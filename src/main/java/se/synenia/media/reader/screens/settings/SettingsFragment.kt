/*
 * Builds its views in code in onCreateView and keeps them in lateinit fields that outside code can
 * read but not replace; reading one before onCreateView runs throws. onViewCreated then fills in
 * the version and the account deletion button from configuration. It starts listening to user info
 * and only afterwards asks for the user details, so the answer reaches the open subscription. Each
 * user info update sets the status text and shows the Log in button only while logged out.
 */
package se.synenia.media.reader.screens.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.UserWithLoginStatus

/**
 * The settings tab, where a user logs in: the app's version, whether a user is logged in (with a
 * Log in button while none is), the user's choice to get notifications (asked for on the app's next
 * start), and the links the app configuration gives (account deletion).
 */
class SettingsFragment : BaseFragment() {

    /**
     * Obtained on first use, in onViewCreated.
     */
    private val repository by lazy { RepositoryFactory.obtainRepo() }
    lateinit var versionText: TextView
        private set
    lateinit var loginStateText: TextView
        private set
    lateinit var loginButton: Button
        private set
    lateinit var deleteAccountButton: Button
        private set
    lateinit var notificationsSwitch: Switch
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        versionText = TextView(context)
        // Shows logged out until the first user info arrives.
        loginStateText = TextView(context).apply { setText(R.string.settings_logged_out) }
        loginButton = Button(context).apply {
            setText(R.string.settings_log_in)
            // Starts login with no completion callback; the status text is not updated from here.
            setOnClickListener { AuthorityFactory.getAuthority().login(null as Runnable?) }
        }
        deleteAccountButton = Button(context).apply { setText(R.string.settings_delete_account) }
        notificationsSwitch = Switch(context).apply {
            setText(R.string.settings_notifications)
            // Set before the listener is attached, so loading the stored value does not write it
            // back.
            isChecked = RepositoryStorageUtilsProvider.notificationsActivatedByUser
            // Each toggle writes the stored flag at once; there is no separate save step.
            setOnCheckedChangeListener { _, on -> RepositoryStorageUtilsProvider.notificationsActivatedByUser = on }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Raw pixels, not dp, so the padding looks smaller on denser screens.
            setPadding(32, 32, 32, 32)
            addView(loginStateText)
            addView(loginButton)
            addView(notificationsSwitch)
            addView(deleteAccountButton)
            addView(versionText)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // A null versionName becomes an empty string in the version text.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        versionText.text = getString(R.string.settings_app_version, versionName)

        val accountDeleteUrl = ConfigurationRepositoryFactory.getRepo().getAppConfig()?.settings?.accountDeleteUrl
        // Hidden when the configuration has no URL or an empty one.
        deleteAccountButton.visibility = if (accountDeleteUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        deleteAccountButton.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(accountDeleteUrl))) }

        // Tied to the fragment's lifecycle through AutoDispose, so the subscription ends with it;
        // results move to the main thread before they touch views.
        repository.observeUserInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(lifecycleScopeProvider))
            .subscribe(::showLoginState)
        // The user details call reports a logged-in user through observeUserInfo; without one it fails.
        repository.postRequest { repository.blockingRequestUserInfo() }
    }

    private fun showLoginState(userInfo: UserWithLoginStatus) {
        loginStateText.text = if (userInfo.isLoggedIn) {
            // The user's email is put into the logged-in text.
            getString(R.string.settings_logged_in, userInfo.user.email)
        } else {
            getString(R.string.settings_logged_out)
        }
        loginButton.visibility = if (userInfo.isLoggedIn) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }
}
