package se.synenia.media.reader.replica.interstitials

import android.app.Application
import androidx.lifecycle.ViewModel
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import unnamed.DispatcherProvider

/** The interstitial ads between replica spreads and in the replica overview. */
class InterstitialAdViewModel(
    private val application: Application,
    private val dispatcherProvider: DispatcherProvider,
    private val adsManager: AdsManager,
    private val consentManagementModuleHolder: ConsentManagementModuleHolder,
) : ViewModel()
