/*
 * Feeds link strings through the DeepLinkParser taken from Koin and compares each result with the
 * expected destination. One test maps every known link form, over the prenly scheme and an https
 * host alike, to its destination. The other checks that malformed or unrecognised links all give
 * Destination.Unknown.
 */
package se.synenia.prenly.domain.deeplinks

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.synenia.prenly.domain.model.Destination
import se.synenia.prenly.domain.model.IssueIdentifier

@RunWith(RobolectricTestRunner::class)
class DeepLinkParserTest {
    private val parser: DeepLinkParser = GlobalContext.get().get()

    /**
     * parse returns a one-value stream, and blockingGet waits for that value.
     */
    private fun parse(link: String) = parser.parse(Uri.parse(link)).blockingGet()

    @Test
    fun eachLinkFormLeadsToItsDestination() {
        val issue = IssueIdentifier(3, "wr-2024-01")
        // Upper-case Podcasts still maps to Podcast, and a trailing slash after search is
        // accepted. A spread link without a pages query gives an empty page list.
        val expected = mapOf(
            "prenly://home" to Destination.Home,
            "https://reader.example/titles" to Destination.Titles,
            "prenly://my-content" to Destination.MyContent,
            "prenly://search/" to Destination.Search,
            "prenly://Podcasts" to Destination.Podcast,
            "prenly://settings" to Destination.Settings,
            "prenly://section-page" to Destination.SectionPage,
            "prenly://choose-title" to Destination.ChooseTitle,
            "prenly://titles/3" to Destination.Title(3),
            "https://reader.example/titles/3/latest" to Destination.LatestPublication(3),
            "prenly://titles/3/issues/wr-2024-01" to Destination.Publication(issue),
            "prenly://titles/3/issues/wr-2024-01/overview" to Destination.ReplicaOverview(issue),
            "prenly://titles/3/issues/wr-2024-01/collective-work" to Destination.CollectiveWork(issue),
            "prenly://titles/3/issues/wr-2024-01/spreads/4?pages=7,8" to Destination.ReplicaSpread(issue, 4, listOf(7, 8)),
            "prenly://titles/3/issues/wr-2024-01/spreads/4" to Destination.ReplicaSpread(issue, 4, emptyList()),
            "prenly://titles/3/issues/wr-2024-01/articles/12" to Destination.Article(issue, 12),
            "prenly://podcasts/daily-news" to Destination.PodcastChannel("daily-news"),
            "prenly://podcasts/daily-news/episode-1" to Destination.PodcastChannelEpisode("daily-news", "episode-1"),
        )
        // Comparing whole maps shows every link that went astray in one failure, not just the
        // first.
        assertEquals(expected, expected.mapValues { parse(it.key) })
    }

    @Test
    fun linksItDoesNotKnowAreUnknown() {
        // A non-numeric title id, spread number or page list, and a podcast path one segment too
        // deep, must all fall to Unknown.
        listOf("prenly://weather", "prenly://titles/abc", "prenly://titles/3/issues/x/spreads/two",
            "prenly://titles/3/issues/x/spreads/2?pages=a", "prenly://podcasts/a/b/c").forEach {
            // The link itself is the failure message, so it names the one that slipped through.
            assertEquals(it, Destination.Unknown, parse(it))
        }
    }
}
