/*
 * Checks that ConfigRepository, from Koin's global context, emits StartPageConfiguration.Error
 * while nothing listens at the API address. It then checks for a Success with the server's six
 * tabs once a ContentServer starts on that address and the configuration is fetched again.
 */
package unnamed

import contentserver.ContentServer
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.prenly.domain.configuration.model.StartPageConfiguration
import se.synenia.prenly.domain.model.startpage.TabPage.TabPageType

@RunWith(RobolectricTestRunner::class)
class StartPageConfigurationsTest {
    companion object {
        private var port = 0

        /** A loopback port nobody listens on until the test starts the server there. */
        @BeforeClass
        @JvmStatic
        fun reservePort() {
            val loopback = InetAddress.getLoopbackAddress()
            // The port is taken from the OS, and use closes the socket at once, so the port is
            // known but still free for the server started in the test.
            port = ServerSocket(0, 0, loopback).use { it.localPort }
            System.setProperty("reader.api.url", "http://${loopback.hostAddress}:$port/")
        }
    }

    @Test
    fun startPageConfigurationIsAnErrorWhileTheServerIsUnreachableAndTheServersTabsOnceARetryReachesIt() {
        val repository = GlobalContext.get().get<ConfigRepository>()
        // The TestObserver records every emitted value, so values().last() is the latest
        // configuration.
        val configurations = repository.startPageConfigurations.test()

        // onErrorComplete turns the failed fetch into completion, so blockingAwait doesn't throw
        // before the Error state is checked.
        repository.fetchAppConfig(false).onErrorComplete().blockingAwait()
        assertTrue(configurations.values().last() is StartPageConfiguration.Error)

        ContentServer.start(Paths.get("stubs/data"), port)
        repository.fetchAppConfig(true).blockingAwait()

        val success = configurations.values().last() as StartPageConfiguration.Success
        assertEquals(
            listOf(TabPageType.START, TabPageType.TITLE_PAGE, TabPageType.ARCHIVE, TabPageType.MY_CONTENT, TabPageType.PODCASTS, TabPageType.SETTINGS),
            success.tabPages.map { it.type },
        )
        assertEquals(listOf("Home", "Titles", "Archive", "My content", "Podcasts", "Settings"), success.tabPages.map { it.name })
        assertEquals(repository.cachedAppConfig()?.startPage, success.startPage)
    }
}
