package se.synenia.media.reader.screens.podcastbrowserpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.net.DataResult

/** The podcast channels; one opens its details. */
class PodcastBrowserActivity : BaseFragmentActivity() {

    lateinit var content: ContentList<Podcast>
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = ContentList(this, Podcast::slug)
        content.setOnItemClick { _, podcast -> PodcastDetailsActivity.startPodcastDetailsActivity(this, podcast.slug) }
        setContentView(content.view)
        content.showLoading()
        RepositoryFactory.obtainRepo().getPodcasts()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::showPodcasts)
    }

    private fun showPodcasts(result: DataResult<List<Podcast>>) {
        if (result.indicatesSuccess()) content.showItems(result.data) else content.showError()
    }

    companion object {
        fun podcastBrowserIntent(context: Context) = Intent(context, PodcastBrowserActivity::class.java)
    }
}
