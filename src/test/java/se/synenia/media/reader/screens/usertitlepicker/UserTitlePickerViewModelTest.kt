/*
 * Checks that clicking a title in the picker stores it as the user's title in the TitleManager
 * taken from Koin and emits the close effect exactly once. Both of the picker's streams are
 * observed with test observers made before the click, so every emission is kept.
 */
package se.synenia.media.reader.screens.usertitlepicker

import contentserver.ContentServer
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

@RunWith(RobolectricTestRunner::class)
class UserTitlePickerViewModelTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    @Test
    fun pickingATitleStoresItAndClosesThePicker() {
        val titleManager = KoinJavaComponent.get<TitleManager>(TitleManager::class.java)
        val viewModel = UserTitlePickerViewModel(RuntimeEnvironment.getApplication())
        val closed = viewModel.closePageEffect.test()
        val shown = viewModel.titlesFlow.test()

        viewModel.titleClicked(UserTitlePickerViewModel.DisplayTitle(2, "Evening Herald", false))
        // Up to 100 passes of 50 ms, about five seconds, idling the main looper until the close
        // effect arrives; the idle after the loop runs any work posted alongside it.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (closed.valueCount() > 0) break
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()

        closed.assertValueCount(1)
        assertEquals(UserTitleSelection.SelectedTitle(2), titleManager.getUserTitle())
        // Both the current value and the first value observed give selected title 2.
        assertEquals(UserTitleSelection.SelectedTitle(2), titleManager.observeUserTitle().blockingFirst())
        // The last list shown marks Evening Herald as selected and Morning Post as not selected.
        assertEquals(
            listOf(UserTitlePickerViewModel.DisplayTitle(1, "Morning Post", false), UserTitlePickerViewModel.DisplayTitle(2, "Evening Herald", true)),
            shown.values().last(),
        )
    }
}
