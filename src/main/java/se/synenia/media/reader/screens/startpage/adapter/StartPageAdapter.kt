/*
 * Maps the configured tab list onto view pager pages, building each page's fragment from its tab
 * type. It also lets callers find a page by position, tab id or tab type. Item ids are the tab ids
 * read as numbers, so a page keeps its fragment across setTabPages calls as long as its id stays
 * in the list. The fragment lookups rely on FragmentStateAdapter tagging each fragment "f" plus
 * its item id in the activity's fragment manager. They give null for pages whose fragment does not
 * exist yet.
 */
package se.synenia.media.reader.screens.startpage.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import se.synenia.media.reader.audio.AudioPlayerHostScrollListener
import se.synenia.media.reader.fragment.WebFragment
import se.synenia.media.reader.screens.archive.ArchiveFragment
import se.synenia.media.reader.screens.mycontent.MyContentFragment
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserFragment
import se.synenia.media.reader.screens.settings.SettingsFragment
import se.synenia.media.reader.screens.startpage.StartPageFragment
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment

/** The start page's tab screens, one page per configured tab, in the view pager. */
class StartPageAdapter(
    private val activity: FragmentActivity,
    private val scrollListener: AudioPlayerHostScrollListener,
) : FragmentStateAdapter(activity) {
    private var tabPages: List<TabPage> = emptyList()

    /** The home page reports how far its content is scrolled (the audio player hides on scroll). */
    fun interface OnStarPageFragmentContentScrolled {
        fun onScrolled(scrollY: Int)
    }

    fun setTabPages(tabPages: List<TabPage>) {
        this.tabPages = tabPages
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tabPages.size

    /**
     * Tab ids must be numeric strings; an id built from a position, such as "2", gives item id 2.
     */
    override fun getItemId(position: Int): Long = tabPages[position].id.toLong()

    /**
     * Must agree with getItemId, so the pager can tell which stored fragments still belong to a
     * tab and drop the rest.
     */
    override fun containsItem(itemId: Long): Boolean = tabPages.any { it.id.toLong() == itemId }

    override fun createFragment(position: Int): Fragment = fragmentFactory(tabPages[position]).create()

    private fun fragmentFactory(tabPage: TabPage): FragmentFactory =
        when (tabPage.type) {
            // Only the home page gets the scroll listener, so only its scrolling reaches the audio
            // player host.
            TabPage.TabPageType.START -> FragmentFactory { StartPageFragment().apply { setOnContentScrolledListener(scrollListener) } }
            TabPage.TabPageType.ARCHIVE -> FragmentFactory { ArchiveFragment() }
            TabPage.TabPageType.MY_CONTENT -> FragmentFactory { MyContentFragment() }
            TabPage.TabPageType.TITLE_PAGE -> FragmentFactory { TitlesOverviewFragment() }
            TabPage.TabPageType.PODCASTS -> FragmentFactory { PodcastBrowserFragment() }
            TabPage.TabPageType.SETTINGS -> FragmentFactory { SettingsFragment() }
            // A custom tab without properties passes a null url to the web fragment.
            TabPage.TabPageType.CUSTOM -> FragmentFactory { WebFragment.newInstance(tabPage.customTabProperties?.url) }
        }

    /** FragmentStateAdapter tags each page's fragment "f" + its item id. */
    fun getFragmentTagByPosition(position: Int): String = "f" + getItemId(position)

    /**
     * Out-of-range positions, including the -1 the id lookups below give, return null instead of
     * reaching getItemId.
     */
    fun getFragmentByPosition(position: Int): Fragment? =
        if (position in tabPages.indices) activity.supportFragmentManager.findFragmentByTag(getFragmentTagByPosition(position)) else null

    fun getFragmentById(tabId: String): Fragment? = getFragmentByPosition(getPositionFromId(tabId))

    /**
     * Gives -1 when no tab has the id; getFragmentById then returns null.
     */
    fun getPositionFromId(tabId: String): Int = tabPages.indexOfFirst { it.id == tabId }

    fun getPositionFromTabType(tabType: TabPage.TabPageType): Int = tabPages.indexOfFirst { it.type == tabType }

    /**
     * getOrNull makes any out-of-range position count as not a custom tab.
     */
    fun isPositionACustomTab(position: Int): Boolean = tabPages.getOrNull(position)?.type == TabPage.TabPageType.CUSTOM
}
