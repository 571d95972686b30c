package se.synenia.media.reader.event.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import se.synenia.media.reader.activity.SyneniaReaderApplication

/** Posted when a request could not reach the content server. */
class NoInternetConnectionEvent(@JvmField val cause: NoInternetCause) {

    companion object {
        @JvmStatic
        fun unreachableServer() = NoInternetConnectionEvent(NoInternetCause.UNREACHABLE_SERVER)

        /**
         * With a network that has internet access the server is the one unreachable; without one
         * the device is offline.
         */
        @JvmStatic
        fun autoDetermineCause(): NoInternetConnectionEvent {
            // The !! throws if the system returns no connectivity service.
            val connectivity = SyneniaReaderApplication.context.getSystemService(ConnectivityManager::class.java)!!
            // No active network counts as offline. INTERNET is only declared, not validated, so a
            // captive portal counts as online.
            val online = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            return NoInternetConnectionEvent(if (online) NoInternetCause.UNREACHABLE_SERVER else NoInternetCause.NO_INTERNET)
        }
    }
}
