package se.synenia.media.reader.replica.interstitials

import android.app.Application
import android.content.res.Configuration
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.prenly.domain.model.InterstitialAd
import unnamed.DispatcherProvider

/** The interstitial ads between replica spreads and in the replica overview. */
class InterstitialAdViewModel(
    private val application: Application,
    private val dispatcherProvider: DispatcherProvider,
    private val adsManager: AdsManager,
    private val consentManagementModuleHolder: ConsentManagementModuleHolder,
) : ViewModel() {
    /** Shows the ad's script, the portrait or the landscape one as the screen stands, in [container]. */
    fun showAd(container: ViewGroup, ad: InterstitialAd) {
        // The orientation is read once, when the ad is shown; a later rotation does not switch
        // scripts.
        val landscape = container.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val script = if (landscape) ad.scriptLandscape else ad.scriptPortrait
        // A missing script loads an empty page. With a null base URL the page has no site origin.
        val web = WebView(container.context).apply { loadDataWithBaseURL(null, script.orEmpty(), "text/html", "utf-8", null) }
        // Added beside any views already in the container, filling it.
        container.addView(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
