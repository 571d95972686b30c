package se.synenia.media.reader.screens.startpage

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import contentserver.ContentServer
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.databinding.FragmentStartPageBinding
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.widget.startpage.CarouselStartPageComponent

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** Runs the main looper until the condition holds (the parts load on background threads). */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun homePageShowsTheServersStartPageParts() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = FragmentStartPageBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val viewModel = ViewModelProvider(activity)[HomePageViewModel::class.java]
        viewModel.uiData().observe(activity) { model ->
            val content = model.startPageContent as HomePageModel.StartPageContent.Content
            binding.root.init(model.startPageChecksum!!, model.startPageWithTitlesChecksum, content.startPageData!!, null, model.userPreferredTitle)
        }
        viewModel.subscribeForHomePageUiState()

        val expected = listOf(
            "Welcome", "Sample content from the stand-in content server.",
            "Latest issues", "Morning Post 2025-06-04", "Evening Herald 2025-06-03", "Weekly Review 2025-05-26",
            "Top stories", "Harbour bridge reopens after repairs", "City council approves new park",
            "Listen", "▶ episode-3", "▶ episode-2",
        )
        awaitMain { texts(binding.root).contains("Welcome") }
        awaitMain { texts(binding.root).containsAll(expected) }
        val shown = texts(binding.root)
        assertTrue("missing ${expected - shown.toSet()} in $shown", shown.containsAll(expected))
        // Two publication days per title: the oldest Morning Post and the third podcast episode are not shown.
        assertFalse(shown.contains("Morning Post 2025-06-02"))
        assertFalse(shown.contains("▶ episode-1"))

        val carousel = find(binding.root, CarouselStartPageComponent::class.java)!!
        awaitMain { carousel.thumbnailsSet == 6 }
        assertEquals(6, carousel.thumbnailsSet)
    }
}
