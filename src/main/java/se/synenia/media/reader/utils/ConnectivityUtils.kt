/*
 * Reports whether the active network claims internet capability; with no active network, or no
 * capabilities for it, the answer is false.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import se.synenia.media.reader.activity.SyneniaReaderApplication

object ConnectivityUtils {
    @JvmStatic
    fun isConnectedToInternet(): Boolean {
        val manager = SyneniaReaderApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // NET_CAPABILITY_INTERNET says the network should reach the internet, not that access was
        // validated.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
