/*
 * Runs the repository from RepositoryFactory.obtainRepo against a ContentServer serving
 * stubs/data. Results are mostly checked through shared static state rather than return values:
 * the stored user, the local favorites, the custom strings, the token and the stored app
 * configuration. The server starts once for the class, and its URL is set in "reader.api.url"
 * before any test obtains a repository.
 */
package unnamed

import contentserver.ContentServer
import java.nio.file.Paths
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.UserPass

/** The repository as the app wires it, against the stand-in content server (user "reader"). */
@RunWith(RobolectricTestRunner::class)
class PrenlyRepositoryImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the server take any free port; start returns the URL as text.
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    @Test
    fun userInfoCallStoresTheUserAndTheLocalFavorites() {
        val repository = RepositoryFactory.obtainRepo()
        assertTrue(repository.authenticate("reader", "reader", false).indicatesSuccess())
        // The user info result is read back from the providers below; the e-mail and favorites [1]
        // are those of the user in stubs/data.
        assertTrue(repository.blockingRequestUserInfo().indicatesSuccess())
        assertEquals("reader@example.com", RepositoryStorageUtilsProvider.user!!.email)
        assertEquals(listOf(1), RepositoryTitleStorageUtilsProvider.localFavorites)
    }

    @Test
    fun rpcRequestSucceedsAndAnInvalidTokenLogsOutLocallyAndRetriesOnce() {
        // Cleared so that a value cached by an earlier test in this process can't answer
        // requestCustomStrings.
        RepositoryCacheProvider.customStrings = null
        val repository = RepositoryFactory.obtainRepo()
        val strings = Json.parseToJsonElement(repository.requestCustomStrings().data).jsonObject
        assertEquals("Reader", strings["start_page_title"]!!.jsonPrimitive.content)

        // With a token the server rejects, the assertions expect sendReport still to succeed and
        // the stored token to end up empty.
        Preferences.setPrenlyToken("expired-token")
        assertTrue(repository.sendReport("installation-1").indicatesSuccess())
        assertEquals("", Preferences.getPrenlyToken())
    }

    @Test
    fun addingAndRemovingAFavoriteReachesTheServer() {
        val repository = RepositoryFactory.obtainRepo()
        repository.authenticate("reader", "reader", false)
        assertTrue(repository.addFavorites(2).blockingFirst().indicatesSuccess())
        // Re-reads the favorites from the server so that the local list shows the server's state;
        // order isn't asserted, hence toSet.
        repository.blockingRequestUserInfo()
        assertEquals(setOf(1, 2), RepositoryTitleStorageUtilsProvider.localFavorites.toSet())

        assertTrue(repository.removeFavorites(2).blockingFirst().indicatesSuccess())
        repository.blockingRequestUserInfo()
        assertEquals(listOf(1), RepositoryTitleStorageUtilsProvider.localFavorites)
    }

    @Test
    fun authModuleComesFromTheStoredConfigurationAndACorruptOneIsDeleted() {
        val repository = RepositoryFactory.obtainRepo()
        RepositoryStorageUtilsProvider.saveAppConfigJson(
            "{\"app_name\": \"Reader\", \"auth\": {\"type\": \"user_pass\", \"enabled\": true, \"show_login\": false}}", 0L, 0L)
        assertEquals(UserPass(true, false), repository.getAuthModule())

        // Truncated JSON: getAuthModule gives null, and the stored configuration is removed too.
        RepositoryStorageUtilsProvider.saveAppConfigJson("{\"app_name\": ", 0L, 0L)
        assertNull(repository.getAuthModule())
        assertNull(RepositoryStorageUtilsProvider.readStoredAppConfig())
    }
}
