package se.synenia.media.reader.screens.podcastbrowserpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.net.DataResult

/** The podcast channels (the podcasts tab, and the content of PodcastBrowserActivity); one opens its details. */
class PodcastBrowserFragment : BaseFragment() {
    lateinit var content: ContentList<Podcast>
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = ContentList(requireContext(), Podcast::slug)
        content.setOnItemClick { _, podcast -> PodcastDetailsActivity.startPodcastDetailsActivity(requireContext(), podcast.slug) }
        content.showLoading()
        RepositoryFactory.obtainRepo().getPodcasts()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
            .subscribe(::showPodcasts)
        return content.view
    }

    private fun showPodcasts(result: DataResult<List<Podcast>>) {
        if (result.indicatesSuccess()) content.showItems(result.data) else content.showError()
    }
}
