/*
 * Fetches the app config from a local content server and checks the fetched values. It also checks
 * that the context token setting reached the api configuration. A second ConfigRepository is then
 * built from the first one's collaborators and must read the same config back from disk.
 */
package unnamed

import contentserver.ContentServer
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.prenly.domain.model.UserPass

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    @Test
    fun fetchedConfigIsMappedStoredAndReadBack() {
        val repository = GlobalContext.get().get<ConfigRepository>()
        // true is passed to fetchAppConfig, and blockingAwait holds the test until the fetch
        // completes.
        repository.fetchAppConfig(true).blockingAwait()
        val fetched = repository.getAppConfig()!!
        assertEquals("Reader", fetched.appName)
        assertEquals(UserPass(true, true), fetched.auth)
        assertEquals(true, fetched.contextToken!!.enabled)
        assertEquals(6, fetched.tabPages.size)
        assertEquals(true, repository.apiHolder.apiConfiguration.value.contextTokenInfo.isEnabled)

        // The new repository shares the disk store but has fetched nothing, so the two configs may
        // differ only in fetchedFromApi.
        val readBack = ConfigRepository(repository.variantConfiguration, repository.diskStore, repository.apiHolder,
            repository.sessionHolderFactory).getAppConfig()
        assertEquals(fetched.copy(fetchedFromApi = false), readBack)
    }
}
