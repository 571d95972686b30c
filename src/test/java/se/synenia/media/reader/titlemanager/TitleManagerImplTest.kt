/*
 * Checks favorites handling against a local content server serving the stubs/data tree. Its URL
 * reaches the app through the reader.api.url system property. Each test gets a fresh title
 * manager, logs in as the stub user and changes favorites. It then checks the local set, in places
 * clearing it and reloading user info to see what the server kept.
 */
package se.synenia.media.reader.titlemanager

import contentserver.ContentServer
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.screens.forgetTitleManagerInstance
import se.synenia.media.reader.utils.RepositoryFactory

@RunWith(RobolectricTestRunner::class)
class TitleManagerImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the server pick a free port. The property is set in @BeforeClass, so it
            // is present before any test asks for a repository.
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    @Before
    fun freshInstance() = forgetTitleManagerInstance()

    @Test
    fun favoritesReachTheServerAndAreRolledBackWhenRefused() {
        val titleManager = KoinJavaComponent.get<TitleManager>(TitleManager::class.java)
        // Koin hands out the same object as the static getInstance, so both ways of reaching the
        // manager share one state.
        assertSame(titleManager, TitleManagerImpl.getInstance())
        val repository = RepositoryFactory.obtainRepo()
        assertTrue(repository.authenticate("reader", "reader", false).indicatesSuccess())

        assertTrue(titleManager.addFavorite(3).blockingLast().indicatesSuccess())
        assertTrue(3 in titleManager.favoriteTitlesIds())
        // Clearing the local set and reloading user info shows these favorites come from the
        // server: 1 was already stored there and 3 was just added.
        titleManager.setLocalFavorites(emptyList())
        repository.blockingRequestUserInfo()
        assertTrue(titleManager.favoriteTitlesIds().containsAll(listOf(1, 3)))

        assertTrue(titleManager.removeFavorite(1).blockingLast().indicatesSuccess())
        titleManager.setLocalFavorites(emptyList())
        repository.blockingRequestUserInfo()
        assertTrue(3 in titleManager.favoriteTitlesIds() && 1 !in titleManager.favoriteTitlesIds())

        // The server knows no title 99, so both changes are undone locally.
        assertFalse(titleManager.addFavorite(99).blockingLast().indicatesSuccess())
        assertFalse(99 in titleManager.favoriteTitlesIds())
        // Seeds 99 locally so the refused remove has something to put back.
        titleManager.setLocalFavorites(listOf(3, 99))
        assertFalse(titleManager.removeFavorite(99).blockingLast().indicatesSuccess())
        // After the refused remove, 99 is restored and the set again equals what was seeded.
        assertEquals(setOf(3, 99), titleManager.favoriteTitlesIds())
    }

    @Test
    fun transferReplacesTheLocalFavorites() {
        val titleManager = KoinJavaComponent.get<TitleManager>(TitleManager::class.java)
        assertTrue(RepositoryFactory.obtainRepo().authenticate("reader", "reader", false).indicatesSuccess())
        titleManager.setLocalFavorites(listOf(5))

        // blockingLast waits for the final emission, the one that carries data. With local
        // favorite 5 it reports one new favorite.
        val transferList = titleManager.getFavoritesTransferList().blockingLast().data
        assertTrue(transferList.hasNewFavorites())
        assertEquals(1, transferList.newFavorites)
        assertTrue(titleManager.transferFavorites().blockingLast().indicatesSuccess())
        // The server's answer, its user's favorites with the moved title 2, takes the place of the local ones.
        val favorites = titleManager.favoriteTitlesIds()
        assertTrue(2 in favorites && 5 !in favorites)
    }
}
