/*
 * Checks that the Koin graph, started with the app under Robolectric, gives a Repository whose
 * calls reach the local content server. The server starts once for the class, before Koin resolves
 * anything.
 */
package se.synenia.media.reader.di.module

import com.fasterxml.jackson.databind.ObjectMapper
import contentserver.ContentServer
import java.io.File
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Repository

@RunWith(RobolectricTestRunner::class)
class AppKoinModuleTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 picks a free port; the returned URL becomes the API address the app reads.
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    @Test
    fun koinResolvesTheRepositoryAndItsCallsReachTheServersData() {
        val repository = GlobalContext.get().get<Repository>()
        // Koin and RepositoryFactory must hand out the same instance.
        assertSame(repository, RepositoryFactory.obtainRepo())

        val customStrings = repository.requestCustomStrings()
        val mapper = ObjectMapper()
        // Compares parsed JSON trees, so whitespace and formatting differences in the served file
        // do not count.
        assertEquals(mapper.readTree(File("stubs/data/custom-strings.json")), mapper.readTree(customStrings.data))
    }
}
