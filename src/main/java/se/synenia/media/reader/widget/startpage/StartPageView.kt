/*
 * Builds the home page from the start page definition: init turns each part into a
 * StartPageComponent view through createComponent, keeps it in components and adds it to the
 * entries layout inside the scroll view. A key made of both checksums and the preferred title
 * decides whether init rebuilds or keeps the present views. clearEntries destroys every component
 * and forgets the key, so the next init always rebuilds. The host calls init after inflation,
 * onSaveInstanceState to keep the scroll offset, and destroy or onDetach when it goes.
 */
package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.StartPageData
import se.synenia.prenly.domain.model.startpage.StartPagePart
import se.synenia.prenly.domain.model.startpage.StartPagePartArticles
import se.synenia.prenly.domain.model.startpage.StartPagePartBanner
import se.synenia.prenly.domain.model.startpage.StartPagePartCarousel
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall
import se.synenia.prenly.domain.model.startpage.StartPagePartEmpty
import se.synenia.prenly.domain.model.startpage.StartPagePartHistorical
import se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader
import se.synenia.prenly.domain.model.startpage.StartPagePartPodcast
import se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue
import se.synenia.prenly.domain.model.startpage.StartPagePartText
import se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup

/**
 * The home page (root of fragment_start_page): the start page's parts, top to bottom, in a scroll
 * view. init builds them again only when the start page (its checksums) or the preferred title
 * changed; a saved state brings back the scroll position. Parts of a type this app does not show
 * (historical, empty) are left out.
 */
class StartPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Obtained on first use, so it is only fetched once a part that needs the repository is built.
     */
    private val repository: Repository by lazy { RepositoryFactory.obtainRepo() }
    /**
     * The components now in entries, in the same order; destroy and reloadThumbnailsIfNeeded are
     * passed on to each of them.
     */
    private val components = mutableListOf<StartPageComponent>()
    /**
     * The key of the page last built; null before the first build and after clearEntries.
     */
    private var shown: List<Any?>? = null

    /**
     * Looked up on each access, so it only works once the layout holding these ids is inflated
     * into this view; requireViewById throws otherwise.
     */
    private val scrollView: ScrollView get() = requireViewById<ScrollView>(R.id.scroll_view)
    private val entries: LinearLayout get() = requireViewById<LinearLayout>(R.id.start_page_entries)

    fun init(
        checksum: String,
        checksumWithTitles: String?,
        startPageData: StartPageData,
        savedInstanceState: Bundle?,
        userPreferredTitle: Int?,
    ) {
        // List equality compares element by element: the same checksums with userPreferredTitle
        // going from null to 5 give an unequal key, so the page is rebuilt.
        val key = listOf(checksum, checksumWithTitles, userPreferredTitle)
        // An equal key with no components still rebuilds, so a page whose parts all came out null
        // is tried again.
        if (key == shown && components.isNotEmpty()) return
        // Destroys the old components first; it also sets shown to null, which is why the key is
        // assigned after it.
        clearEntries()
        shown = key
        // A bad colour string is caught by runCatching and leaves the background as it was.
        startPageData.backgroundColor?.let { runCatching { setBackgroundColor(android.graphics.Color.parseColor(it)) } }
        for (part in startPageData.layout?.parts.orEmpty()) {
            // Parts with no params, an articles part with no id, and historical or empty parts
            // give null and are skipped.
            val component = createComponent(part, userPreferredTitle) ?: continue
            components.add(component)
            entries.addView(component as View, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        // A zero value, a missing key or no saved state all leave the scroll at the top.
        val scrollY = savedInstanceState?.getInt(KEY_SCROLL_Y, 0) ?: 0
        // Posted so the scroll runs after the new entries are added and laid out.
        if (scrollY > 0) scrollView.post { scrollView.scrollTo(0, scrollY) }
    }

    /**
     * All four carousel sizes build the same component; the latest-issue header and single-issue
     * parts share one too, differing only in the subheader field name.
     */
    private fun createComponent(part: StartPagePart, userPreferredTitle: Int?): StartPageComponent? = when (part) {
        is StartPagePartText -> part.params?.let { TextStartPageComponent(context, it) }
        is StartPagePartCarousel -> part.params?.let { CarouselStartPageComponent(context, it, repository, userPreferredTitle) }
        is StartPagePartCarouselLarge -> part.params?.let { CarouselStartPageComponent(context, it, repository, userPreferredTitle) }
        is StartPagePartCarouselMedium -> part.params?.let { CarouselStartPageComponent(context, it, repository, userPreferredTitle) }
        is StartPagePartCarouselSmall -> part.params?.let { CarouselStartPageComponent(context, it, repository, userPreferredTitle) }
        is StartPagePartLatestIssueHeader -> part.params?.let {
            LatestIssueItemStartPageComponent(context, it.header, it.subheader, it.titles, it.issueId, it.showIssueDownloadButton, repository, userPreferredTitle)
        }
        is StartPagePartSingleIssue -> part.params?.let {
            LatestIssueItemStartPageComponent(context, it.header, it.subHeader, it.titles, it.issueId, it.showIssueDownloadButton, repository, userPreferredTitle)
        }
        is StartPagePartTitleGroup -> part.params?.let { TitleGroupStartPageComponent(context, it, repository) }
        is StartPagePartBanner -> part.params?.let { BannerStartPageComponent(context, it) }
        is StartPagePartArticles -> part.params?.let { params -> part.id?.let { ArticlesStartPageComponent(context, it, params, repository) } }
        is StartPagePartPodcast -> part.params?.let { PodcastStartPageComponent(context, part.id, it) }
        is StartPagePartHistorical, is StartPagePartEmpty -> null
    }

    /** The page got an answer (content or error): the loading indicator goes. */
    fun viewRefreshed() {
        // With no progress view in the layout the call does nothing.
        findViewById<View>(R.id.start_page_progress)?.visibility = View.GONE
    }

    fun clearEntries() {
        // Each component is destroyed before its view is removed, so its loads and subscriptions
        // stop.
        components.forEach(StartPageComponent::destroy)
        components.clear()
        entries.removeAllViews()
        // Forgetting the key makes the next init rebuild even with the same checksums.
        shown = null
    }

    fun destroy() {
        clearEntries()
    }

    /** The host goes: nothing loads for it any more. */
    fun onDetach() {
        // Unlike destroy, the views and the key stay, so a later init with the same key returns
        // early and keeps these stopped components.
        components.forEach(StartPageComponent::destroy)
    }

    /**
     * Only the scroll offset is saved; init reads it back under the same key.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SCROLL_Y, scrollView.scrollY)
    }

    /**
     * Passed to each component; StartPageComponent's default does nothing.
     */
    fun reloadThumbnailsIfNeeded() {
        components.forEach(StartPageComponent::reloadThumbnailsIfNeeded)
    }

    private companion object {
        /**
         * The Bundle key shared by onSaveInstanceState and init.
         */
        const val KEY_SCROLL_Y = "start_page_scroll_y"
    }
}
