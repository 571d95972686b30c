/*
 * Shows two lists in one RecyclerView: the downloaded items from DownloadedViewModel, and the
 * newest issue of each favorite title. A tab bar chooses between the two lists. onStart subscribes
 * to three streams: downloads, whether favorites are enabled, and favorite issues. Each list
 * emission is cached in a field, and render redraws whichever list showingFavorites selects, so
 * switching tabs needs no new request. Taps on list items come back through onAction and go to the
 * view model of the tab shown. The view references are dropped in onDestroyView.
 */
package se.synenia.media.reader.screens.mycontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.adapter.ArchiveAdapterItemConverter
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter.PublicationPreviewActions
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedState
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewAdapterItem
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedViewModel
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.prenly.domain.model.IssueInfo

/**
 * The My content tab: the downloaded publications, newest download first, under a header with
 * their count; a Favorites tab beside them when the app configuration enables favorites, with
 * the newest issue of each favorite title.
 */
class MyContentFragment : BaseFragment() {
    private lateinit var downloadedViewModel: DownloadedViewModel
    private lateinit var myContentViewModel: MyContentViewModel
    /**
     * Created with the fragment, not the view, so it outlives onDestroyView; onCreateView attaches
     * it to each new RecyclerView.
     */
    private val adapter = PublicationPreviewAdapter(::onAction)
    private var tabs: TabLayout? = null
    private var list: RecyclerView? = null
    private var emptyText: TextView? = null
    /**
     * Last emissions of the two list streams; null until the first arrives, which render treats
     * differently per tab.
     */
    private var downloadedState: DownloadedState? = null
    private var favoriteItems: List<PublicationPreviewAdapterItem>? = null
    private var showingFavorites = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so both view models survive a configuration change.
        val provider = ViewModelProvider(this)
        downloadedViewModel = provider.get(DownloadedViewModel::class.java)
        myContentViewModel = provider.get(MyContentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_content, container, false)
        val tabLayout = view.requireViewById<TabLayout>(R.id.my_content_tabs)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_content_downloaded).setTag(TAB_DOWNLOADED))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_content_favorites).setTag(TAB_FAVORITES))
        // The tag, not the position, decides which list shows; any tab other than favorites shows
        // downloads.
        tabLayout.addOnTabSelectedListener(TabSelectListener { tab ->
            showingFavorites = (tab as TabLayout.Tab).tag == TAB_FAVORITES
            render()
        })
        tabs = tabLayout
        val recyclerView = view.requireViewById<RecyclerView>(R.id.my_content_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        list = recyclerView
        emptyText = view.findViewById(R.id.my_content_empty)
        return view
    }

    override fun onStart() {
        super.onStart()
        downloadedViewModel.itemsStream
            .`as`(AutoDispose.autoDisposable(lifecycleScopeProvider))
            .subscribe { state ->
                downloadedState = state
                render()
            }
        myContentViewModel.favoritesEnabledStream
            .`as`(AutoDispose.autoDisposable(lifecycleScopeProvider))
            .subscribe { enabled ->
                tabs?.visibility = if (enabled) View.VISIBLE else View.GONE
                // If favorites are disabled while their tab is shown, this selects the first tab
                // (downloaded, added first in onCreateView), and its listener then resets
                // showingFavorites and redraws.
                if (!enabled && showingFavorites) tabs?.getTabAt(0)?.select()
            }
        favoriteIssuesStream()
            .`as`(AutoDispose.autoDisposable(lifecycleScopeProvider))
            .subscribe { items ->
                favoriteItems = items
                render()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tabs = null
        list = null
        emptyText = null
    }

    private fun render() {
        // Copied to a local so Kotlin can smart-cast it in the null check below.
        val state = downloadedState
        if (showingFavorites) {
            adapter.submitList(favoriteItems.orEmpty())
            emptyText?.setText(R.string.my_content_no_favorites)
            // Also shown while favoriteItems is still null, before the first emission.
            emptyText?.visibility = if (favoriteItems.isNullOrEmpty()) View.VISIBLE else View.GONE
        } else {
            adapter.submitList(state?.items.orEmpty())
            emptyText?.setText(R.string.my_content_no_downloads)
            // Hidden until a download state arrives; after that, shown only when that state says
            // there are no downloads to show.
            emptyText?.visibility = if (state != null && !state.showDownloads) View.VISIBLE else View.GONE
        }
    }

    private fun onAction(action: PublicationPreviewActions) {
        when {
            // Removal always goes to the downloaded view model, whichever tab is shown; other
            // actions go to the view model of the current tab.
            action is PublicationPreviewActions.RemoveClickAction -> downloadedViewModel.deleteItemClicked(action.item)
            showingFavorites -> myContentViewModel.handleAction(action)
            else -> downloadedViewModel.handleAction(action)
        }
    }

    /**
     * The newest issue of each favorite title, in the favorites' order; an issue on the device is
     * shown as downloaded. Nothing while no TitleManager is known.
     */
    private fun favoriteIssuesStream(): Observable<List<PublicationPreviewAdapterItem>> {
        // getOrNull gives null when Koin has no TitleManager, and the stream then emits one empty
        // list.
        val titleManager = KoinJavaComponent.getOrNull<TitleManager>(TitleManager::class.java)
            ?: return Observable.just(emptyList())
        val converter = ArchiveAdapterItemConverter()
        // switchMap drops the inner requests of an older favorites list as soon as a new list
        // arrives.
        return titleManager.favoriteTitlesStream().switchMap { favorites ->
            if (favorites.titleIds.isEmpty()) {
                Observable.just(emptyList())
            } else {
                val latest = favorites.titleIds.map { titleId ->
                    PrenlyIssueManager.getInstance().requestLatestIssuesStream(titleId, 1).map { it.data.orEmpty() }
                }
                // combineLatest emits only after every title's request has emitted once, then
                // again on any later emission; e.g. favorites A and B giving [a1] and [] yield
                // [a1]. The combiner gets the lists untyped, hence the cast.
                Observable.combineLatest(latest) { lists ->
                    lists.flatMap {
                        @Suppress("UNCHECKED_CAST")
                        it as List<IssueInfo>
                    }.map { issueInfo ->
                        converter.issueInfoToAdapterItem(IssueInfoCache.get(issueInfo.identifier) ?: issueInfo, emptySet(), emptyMap())
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread())
    }

    private companion object {
        const val TAB_DOWNLOADED = "downloaded"
        const val TAB_FAVORITES = "favorites"
    }
}
