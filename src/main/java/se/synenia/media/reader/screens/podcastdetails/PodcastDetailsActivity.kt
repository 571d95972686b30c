package se.synenia.media.reader.screens.podcastdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.net.DataResult

/** One podcast channel: its episodes; one opens the episode screen. */
class PodcastDetailsActivity : BaseFragmentActivity() {

    lateinit var content: ContentList<PodcastEpisode>
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val podcastSlug = intent.getStringExtra(EXTRA_PODCAST_SLUG).orEmpty()
        title = podcastSlug
        content = ContentList(this, PodcastEpisode::slug)
        content.setOnItemClick { _, episode ->
            startActivity(PodcastEpisodeActivity.podcastEpisodeIntent(this, podcastSlug, "", "", episode.slug, episode))
        }
        setContentView(content.view)
        content.showLoading()
        RepositoryFactory.obtainRepo().getPodcastEpisodes(podcastSlug)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::showEpisodes)
    }

    private fun showEpisodes(result: DataResult<List<PodcastEpisode>>) {
        if (result.indicatesSuccess()) content.showItems(result.data) else content.showError()
    }

    companion object {
        const val EXTRA_PODCAST_SLUG = "extra_podcast_slug"

        fun podcastDetailsIntent(context: Context, podcastSlug: String) =
            Intent(context, PodcastDetailsActivity::class.java).putExtra(EXTRA_PODCAST_SLUG, podcastSlug)

        fun startPodcastDetailsActivity(context: Context, podcastSlug: String) {
            context.startActivity(podcastDetailsIntent(context, podcastSlug))
        }
    }
}
