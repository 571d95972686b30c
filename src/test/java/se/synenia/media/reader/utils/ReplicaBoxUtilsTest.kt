/*
 * Runs the replica box helpers on a plain Application under Robolectric. Transfer objects are
 * converted into typed page boxes, and the boxes become views on a MagicLayout root. A layered
 * thumbnail drawable is also built from the boxes. The cases are an article box, an https link box
 * and an ftp link box, and the ftp box gets no view.
 */
package se.synenia.media.reader.utils

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.synenia.media.reader.widget.MagicLayout
import se.synenia.prenly.domain.model.ReplicaPageBoxTO
import se.synenia.prenly.domain.model.archive.ReplicaPageBox
import se.synenia.prenly.domain.model.archive.ReplicaPageBoxType

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReplicaBoxUtilsTest {
    @Test
    fun turnsPageBoxesIntoViewsAndThumbnailLayers() {
        val context = RuntimeEnvironment.getApplication()
        val root = MagicLayout(context)
        // The article box carries a blank url plus article ids, and the https box carries a public
        // ref. The ftp box is still converted, but it gets no view later.
        val (article, url, ftp) = convertToReplicaPageBoxes(listOf(
            ReplicaPageBoxTO(10.0, 20.0, 50.0, 25.0, url = " ", articleId = 4, subArticleId = 1),
            ReplicaPageBoxTO(0.0, 0.0, 10.0, 10.0, url = "https://x", publicRef = "ref"),
            ReplicaPageBoxTO(0.0, 0.0, 10.0, 10.0, url = "ftp://x"),
        ))

        assertEquals(ReplicaPageBoxType.Article(4, 1), article.type)
        assertEquals(ReplicaPageBoxType.Url("https://x", "ref"), url.type)
        // Box values are percent of the page. On a 200 by 200 page, 10 and 20 give left 20 and top
        // 40, and 50 and 25 give width 100 and height 50. That puts the right edge at 120 and the
        // bottom at 90.
        assertEquals(RectF(20f, 40f, 120f, 90f), article.getRectF(200.0, 200.0))
        assertNotNull(createContentBoxView(context, article, root))
        assertNotNull(createContentBoxView(context, url, root))
        // Both the ftp link and a hidden box give null, so callers must handle a missing view.
        assertNull(createContentBoxView(context, ftp, root))
        assertNull(createContentBoxView(context, article.copy(isVisible = false), root))
        assertNotNull(createSearchBoxView(context, ReplicaPageBox(0.0, 0.0, 1.0, 1.0, ReplicaPageBoxType.SearchWord), root))

        // 200 wide: left inset 20 and right inset 200 - (100 + 20) = 80, each less the 1 dp border.
        val layers = searchBoxThumbnailDrawable(context, listOf(article), 200, 200)
        val border = ViewUtils.dpToPx(1)
        // Vertically: top inset 40 and bottom inset 200 - (40 + 50) = 110, each less the same
        // border.
        assertEquals(listOf(20 - border, 40 - border, 80 - border, 110 - border),
            listOf(layers.getLayerInsetLeft(0), layers.getLayerInsetTop(0), layers.getLayerInsetRight(0), layers.getLayerInsetBottom(0)))
    }
}
