package se.synenia.media.reader.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.dialog.SubscriptionModalDialog
import se.synenia.media.reader.web.JavascriptBridge

/**
 * A web tab: a page in a WebView, links opening in the tab, with its own back history. Pages of the
 * tab's own site reach the app through the JavaScript bridge.
 */
class WebFragment : BaseFragment(), JavascriptBridge.NavigationController {

    /**
     * Null before onCreateView and after onDestroyView; loadUrl then keeps the URL for later.
     */
    var webView: WebView? = null
        private set
    private var pendingUrl: String? = null
    private var bridge: JavascriptBridge? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).also {
            it.settings.javaScriptEnabled = true
            // A plain WebViewClient keeps clicked links in this WebView instead of handing them to
            // a browser.
            it.webViewClient = WebViewClient()
            webView = it
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // restoreState returns null on failure; only a history that was actually restored stops
        // the base URL from loading over it.
        val restored = savedInstanceState != null && webView?.restoreState(savedInstanceState) != null
        val baseUrl = arguments?.getString(ARG_URL)
        if (baseUrl != null) {
            bridge = KoinJavaComponent.get(JavascriptBridge::class.java, null) { parametersOf(baseUrl, webView, this) }
        }
        // A URL asked for before the view existed wins over both the base URL and the restored
        // history.
        val url = pendingUrl ?: baseUrl.takeUnless { restored }
        // Cleared so that a later view recreation does not load it again.
        pendingUrl = null
        url?.let(::loadUrl)
    }

    /** Shows [url]; before the view exists it is kept and loaded once the view is there. */
    fun loadUrl(url: String) {
        val view = webView
        if (view == null) pendingUrl = url else view.loadUrl(url)
    }

    /** Goes back in the tab's history; false when there is nothing to go back to. */
    fun goBack(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun showSubscriptionRequiredAlert() {
        // The controller may be called off the UI thread, so the dialog is shown on the UI thread.
        requireActivity().runOnUiThread { SubscriptionModalDialog.newInstance().show(requireActivity()) }
    }

    override fun showConsentDialog() {
        requireActivity().runOnUiThread { ConsentManagementModuleHolder.displayCmpSettingsDialog(requireActivity()) }
    }

    override fun onDestroyView() {
        // The bridge is released before its WebView is destroyed; after this, loadUrl stores a
        // pending URL for the next view.
        bridge?.release()
        bridge = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_URL = "arg_url"

        @JvmStatic
        fun newInstance(url: String?) = WebFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}
