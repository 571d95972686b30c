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
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter.PublicationPreviewActions
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedState
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedViewModel

/**
 * The My content tab: the downloaded publications, newest download first, under a header with
 * their count; a Favorites tab beside them when the app configuration enables favorites.
 */
class MyContentFragment : BaseFragment() {
    private lateinit var downloadedViewModel: DownloadedViewModel
    private lateinit var myContentViewModel: MyContentViewModel
    private val adapter = PublicationPreviewAdapter(::onAction)
    private var tabs: TabLayout? = null
    private var list: RecyclerView? = null
    private var emptyText: TextView? = null
    private var downloadedState: DownloadedState? = null
    private var showingFavorites = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        downloadedViewModel = provider.get(DownloadedViewModel::class.java)
        myContentViewModel = provider.get(MyContentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_content, container, false)
        val tabLayout = view.requireViewById<TabLayout>(R.id.my_content_tabs)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_content_downloaded).setTag(TAB_DOWNLOADED))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_content_favorites).setTag(TAB_FAVORITES))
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
                if (!enabled && showingFavorites) tabs?.getTabAt(0)?.select()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tabs = null
        list = null
        emptyText = null
    }

    private fun render() {
        val state = downloadedState
        if (showingFavorites) {
            adapter.submitList(emptyList())
            emptyText?.setText(R.string.my_content_no_favorites)
            emptyText?.visibility = View.VISIBLE
        } else {
            adapter.submitList(state?.items.orEmpty())
            emptyText?.setText(R.string.my_content_no_downloads)
            emptyText?.visibility = if (state != null && !state.showDownloads) View.VISIBLE else View.GONE
        }
    }

    private fun onAction(action: PublicationPreviewActions) {
        if (action is PublicationPreviewActions.RemoveClickAction) {
            downloadedViewModel.deleteItemClicked(action.item)
        } else {
            downloadedViewModel.handleAction(action)
        }
    }

    private companion object {
        const val TAB_DOWNLOADED = "downloaded"
        const val TAB_FAVORITES = "favorites"
    }
}
