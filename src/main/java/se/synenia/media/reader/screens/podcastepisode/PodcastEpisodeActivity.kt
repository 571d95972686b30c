/*
 * Hosts the podcast episode screen. onCreate builds the view model through Koin from four intent
 * extras and sets a ComposeView that redraws from the container's stateFlow. It then starts player
 * observation and the episode load. Taps reach the view model through onAction, closing finishes
 * the activity, and onDestroy disposes the view model's subscriptions.
 */
package se.synenia.media.reader.screens.podcastepisode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.screens.podcastepisode.view.PodcastEpisodeScreen
import se.synenia.prenly.domain.model.PodcastEpisode
import unnamed.LambdaFunction
import unnamed.NoArgLambdaFunction

/** One podcast episode (PodcastEpisodeScreen): played, paused and queued through the player. */
class PodcastEpisodeActivity : BaseFragmentActivity() {

    lateinit var viewModel: PodcastEpisodeViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string rather than null.
        val parameters = parametersOf(
            intent.getStringExtra(EXTRA_PODCAST_SLUG).orEmpty(),
            intent.getStringExtra(EXTRA_PODCAST_NAME).orEmpty(),
            intent.getStringExtra(EXTRA_PODCAST_IMAGE_URL).orEmpty(),
            intent.getStringExtra(EXTRA_EPISODE_SLUG).orEmpty(),
        )
        viewModel = KoinJavaComponent.get(PodcastEpisodeViewModel::class.java, null) { parameters }
        // Anything passed to onAction must be a PodcastEpisodeAction; any other type fails the
        // cast.
        val onAction = LambdaFunction { viewModel.onAction(it as PodcastEpisodeAction) }
        val onClose = NoArgLambdaFunction { finish() }
        setContentView(ComposeView(this).apply {
            setContent {
                val state by viewModel.container.stateFlow.collectAsState()
                PodcastEpisodeScreen(state, onAction, onClose)
            }
        })
        // Observation starts before loading, so any player state delivered before the episode
        // arrives has already set playingEpisodeId by the time toItem reads it.
        viewModel.startObservingAudioState()
        viewModel.loadPodcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including a recreation such as rotation; the next onCreate then
        // loads again.
        viewModel.clear()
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
