/*
 * Checks how a push message's destination target is decoded from JSON. The key that is present
 * picks the subtype: deeplink_url gives a Deeplink and custom_tab gives a CustomTab. An object
 * with neither key is refused.
 */
package se.synenia.media.reader.pushmessages.entity

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationDestinationTargetTest {

    /**
     * Decodes with the default Json settings and the class's own serializer.
     */
    private fun decode(json: String) = Json.decodeFromString(NotificationDestinationTarget.serializer(), json)

    @Test
    fun deeplinkDecodesToDeeplink() {
        val target = decode("""{"deeplink_url":"prenly://title/12"}""")
        assertEquals(NotificationDestinationTarget.Deeplink::class, target::class)
        // The uri is the deeplink_url string as given.
        assertEquals("prenly://title/12", target.uri.toString())
    }

    @Test
    fun customTabDecodesToCustomTabOpeningGotoUrl() {
        val target = decode("""{"custom_tab":{"base_url":"https://news.example.com","goto_url":"https://news.example.com/a/1"}}""")
        // A cast, so any other subtype fails the test here.
        target as NotificationDestinationTarget.CustomTab
        // goto_url becomes the uri and base_url the baseUri.
        assertEquals("https://news.example.com/a/1", target.uri.toString())
        assertEquals("https://news.example.com", target.baseUri.toString())
    }

    /**
     * An unknown key with no known one makes decoding throw SerializationException.
     */
    @Test(expected = SerializationException::class)
    fun targetWithoutKnownKeyIsRefused() {
        decode("""{"url":"https://news.example.com"}""")
    }
}
