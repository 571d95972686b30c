package se.synenia.media.reader.utils

import se.synenia.prenly.domain.model.StartPageLayout
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.StartPageComponentData
import se.synenia.prenly.domain.model.startpage.StartPagePartCarousel
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall
import se.synenia.prenly.domain.model.startpage.StartPagePartHistorical
import se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader
import se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue

/** Which issue lists the start page's components need, so they can be fetched before the components show. */
object StartPageLayoutUtil {
    /**
     * Issues per carousel when the layout gives no limit.
     */
    private const val DEFAULT_LIMIT = 10

    /** A component without titles of its own shows the user's favorite titles. */
    @JvmStatic
    fun getStartPageTitlesAndLimit(layout: StartPageLayout?, favoriteTitles: List<Int>): List<StartPageComponentData> =
        layout?.parts.orEmpty().mapNotNull { part ->
            when (part) {
                is StartPagePartCarousel -> carousel(part.params, favoriteTitles)
                is StartPagePartCarouselLarge -> carousel(part.params, favoriteTitles)
                is StartPagePartCarouselMedium -> carousel(part.params, favoriteTitles)
                is StartPagePartCarouselSmall -> carousel(part.params, favoriteTitles)
                is StartPagePartHistorical -> carousel(part.params, favoriteTitles)
                is StartPagePartSingleIssue -> part.params?.let { single(it.titles, it.issueId) }
                is StartPagePartLatestIssueHeader -> part.params?.let { single(it.titles, it.issueId) }
                else -> null
            }
        }

    private fun carousel(params: CarouselStartPageComponentParams?, favoriteTitles: List<Int>): StartPageComponentData? {
        // Null or empty titles fall back to the favorites; if there are no favorites either, the
        // part is left out.
        val titles = params?.titles.orEmpty().ifEmpty { favoriteTitles }
        if (titles.isEmpty()) return null
        // No fixed issue ids; issues come from the titles, up to the limit.
        return StartPageComponentData(titles, params?.limit ?: DEFAULT_LIMIT, emptyList())
    }

    /**
     * Single-issue parts never fall back to the favorites.
     */
    private fun single(titles: List<Int>?, issueId: String?): StartPageComponentData? {
        val issueIds = listOfNotNull(issueId)
        // Kept when it has either titles or an issue id; always a limit of 1.
        if (titles.isNullOrEmpty() && issueIds.isEmpty()) return null
        return StartPageComponentData(titles.orEmpty(), 1, issueIds)
    }
}
