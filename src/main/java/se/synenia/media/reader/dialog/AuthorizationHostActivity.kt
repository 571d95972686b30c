package se.synenia.media.reader.dialog

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import se.synenia.media.reader.net.authorization.BaseAuthority

/**
 * An activity that shows login screens for an authority; the result goes back to the authority's
 * onResult.
 */
interface AuthorizationHostActivity {
    /**
     * Starts type for a result under requestCode, with extras; the host hands that result back to
     * authority.
     */
    fun startAuthorityActivity(authority: BaseAuthority, type: Class<out Activity>, requestCode: Int, extras: Bundle?)

    /** Shows the login module's page at [url]; its redirect comes back to the app. */
    fun startOAuthActivity(url: Uri)
}
