package se.synenia.media.reader.screens.podcastepisode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.net.DataResult

/** One podcast episode, as the server gives it. */
class PodcastEpisodeActivity : BaseFragmentActivity() {

    lateinit var podcastText: TextView
        private set
    lateinit var episodeText: TextView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val podcastSlug = intent.getStringExtra(EXTRA_PODCAST_SLUG).orEmpty()
        val episodeSlug = intent.getStringExtra(EXTRA_EPISODE_SLUG).orEmpty()
        podcastText = TextView(this).apply {
            text = intent.getStringExtra(EXTRA_PODCAST_NAME).takeUnless { it.isNullOrEmpty() } ?: podcastSlug
        }
        episodeText = TextView(this).apply { setText(R.string.tab_list_loading) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(podcastText)
            addView(episodeText)
        })
        RepositoryFactory.obtainRepo().getPodcastEpisode(podcastSlug, episodeSlug)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(::showEpisode)
    }

    private fun showEpisode(result: DataResult<PodcastEpisode>) {
        if (result.indicatesSuccess()) episodeText.text = result.data.slug else episodeText.setText(R.string.tab_list_error)
    }

    companion object {
        const val EXTRA_PODCAST_SLUG = "extra_podcast_slug"
        const val EXTRA_PODCAST_NAME = "extra_podcast_name"
        const val EXTRA_PODCAST_IMAGE_URL = "extra_podcast_image_url"
        const val EXTRA_EPISODE_SLUG = "extra_episode_slug"

        /** [episode], when the caller has it, names the episode to show (it wins over [episodeSlug]). */
        fun podcastEpisodeIntent(
            context: Context,
            podcastSlug: String,
            podcastName: String,
            podcastImageUrl: String,
            episodeSlug: String,
            episode: PodcastEpisode?,
        ) = Intent(context, PodcastEpisodeActivity::class.java)
            .putExtra(EXTRA_PODCAST_SLUG, podcastSlug)
            .putExtra(EXTRA_PODCAST_NAME, podcastName)
            .putExtra(EXTRA_PODCAST_IMAGE_URL, podcastImageUrl)
            .putExtra(EXTRA_EPISODE_SLUG, episode?.slug ?: episodeSlug)
    }
}
