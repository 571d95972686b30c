/*
 * Sends a JWT request through the web bridge as a page message and checks the reply posted back to
 * the WebView. A local content server backs the repository, and the user logs in first. A
 * ComponentActivity hosts a WebView whose postWebMessage records the data instead of sending it.
 * Koin builds the bridge for the base origin with that WebView and a navigation controller that
 * does nothing. The test waits for the reply, decodes the token's payload, checks the email and
 * tears the activity down.
 */
package se.synenia.media.reader.web

import android.net.Uri
import android.util.Base64
import android.webkit.WebMessage
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.screens.startContentServer
import se.synenia.prenly.domain.model.Repository

@RunWith(RobolectricTestRunner::class)
class JavascriptBridgeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            startContentServer()
        }
    }

    @Test
    fun aPageOfTheBaseOriginAsksForTheUserJwtAndGetsTheServersAnswerPostedBack() {
        val repository = GlobalContext.get().get<Repository>()
        assertTrue(repository.authenticate("reader", "reader", false).indicatesSuccess())
        // In the app the start page's audio player has made the player holder on the main thread already.
        AppStart.bindAudioService()
        // Called only for its side effect; the returned state is not used.
        PlayerStateHolder.getPlayerState()
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        val posted = mutableListOf<String>()
        // Overriding postWebMessage captures every message the bridge sends, so the reply can be
        // picked out by its request id.
        val webView = object : WebView(activity) {
            override fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
                posted += message.data
            }
        }
        activity.setContentView(webView)
        val navigation = object : JavascriptBridge.NavigationController {
            override fun showSubscriptionRequiredAlert() {}
            override fun showConsentDialog() {}
        }
        // The base origin given here is the same origin the message below claims to come from.
        val bridge = GlobalContext.get().get<JavascriptBridge> { parametersOf("https://news.example.com/", webView, navigation) }
        // The proxy does nothing, and the test reads the answer only from the WebView's posted
        // messages.
        val replyProxy = object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) {}
            override fun postMessage(message: ByteArray) {}
        }
        val request = WebMessageCompat("""{"type":"prenly_get_user_jwt","request_id":"7"}""")
        // The true argument marks the sender as the main frame.
        bridge.BridgeListener().onPostMessage(webView, request, Uri.parse("https://news.example.com"), true, replyProxy)

        // The answer arrives later, so AppStart.runUntil is given the condition that a message
        // with request id 7 has been posted.
        AppStart.runUntil { posted.any { "\"request_id\":\"7\"" in it } }
        val reply = Json.parseToJsonElement(posted.single { "\"request_id\":\"7\"" in it }).jsonObject
        assertEquals("prenly_get_user_jwt", reply["type"]!!.jsonPrimitive.content)
        val jwt = reply["data"]!!.jsonObject["jwt"]!!.jsonPrimitive.content
        // A JWT is three base64url parts joined by dots, and the second part holds the JSON
        // claims.
        val claims = String(Base64.decode(jwt.split('.')[1], Base64.URL_SAFE))
        assertTrue(claims, "\"email\":\"reader@example.com\"" in claims)
        // The page goes, and with it the bridge's collectors: left running, they would hold up the player's state
        // updates in later tests (their main-thread steps are dropped when a test ends).
        controller.pause().stop().destroy()
    }
}
