/*
 * Shows one podcast channel's details in a ComposeView that redraws on each state from
 * PodcastDetailsViewModel. onCreate reads the channel slug from the intent and gets the view model
 * from Koin with that slug wrapped in PodcastDetailsArgs. It then sets the screen, starts
 * observing the audio state and loads the details. Opening an episode starts the episode screen;
 * other actions go to the view model.
 */
package se.synenia.media.reader.screens.podcastdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import org.koin.core.parameter.ParametersHolder
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.screens.podcastdetails.view.PodcastDetailsScreen
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import unnamed.LambdaFunction
import unnamed.LambdaSupplier

/** One podcast channel: its name, description and episodes (PodcastDetailsScreen); one opens the episode screen. */
class PodcastDetailsActivity : BaseFragmentActivity() {

    /**
     * Readable from outside but set only in onCreate; reading it earlier throws.
     */
    lateinit var viewModel: PodcastDetailsViewModel
        private set

    private val onAction = LambdaFunction { action ->
        if (action is PodcastDetailsAction.OpenEpisode) openEpisode(action.episode) else viewModel.onAction(action as PodcastDetailsAction)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty slug rather than null.
        val args = PodcastDetailsArgs(intent.getStringExtra(EXTRA_PODCAST_SLUG).orEmpty())
        viewModel = KoinJavaComponent.get(PodcastDetailsViewModel::class.java, null, PodcastDetailsActivityBlock(args, 0) as () -> ParametersHolder)
        val onClose = PodcastDetailsActivityBlock(this, 1)
        setContentView(screen(onClose))
        viewModel.startObservingAudioState()
        viewModel.loadPodcastDetails()
    }

    /** The details screen, drawn from the view model's state, with [onClose] for its close button. */
    private fun screen(onClose: LambdaSupplier) = ComposeView(this).apply {
        setContent {
            val state by viewModel.container.stateFlow.collectAsState()
            PodcastDetailsScreen(state, onAction, onClose)
        }
    }

    private fun openEpisode(episode: PodcastEpisodeItem) {
        val slug = intent.getStringExtra(EXTRA_PODCAST_SLUG).orEmpty()
        // The channel name is read from the state at tap time.
        startActivity(PodcastEpisodeActivity.podcastEpisodeIntent(this, slug, viewModel.container.stateFlow.value.name, "", episode.id, null))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including recreation on rotation; onCreate then gets the view
        // model from Koin again and restarts observing and loading.
        viewModel.clear()
    }

    companion object {
        const val EXTRA_PODCAST_SLUG = "extra_podcast_slug"

        fun podcastDetailsIntent(context: Context, podcastSlug: String) =
            Intent(context, PodcastDetailsActivity::class.java).putExtra(EXTRA_PODCAST_SLUG, podcastSlug)

        /**
         * Used by PodcastBrowserFragment to open a channel by its slug.
         */
        fun startPodcastDetailsActivity(context: Context, podcastSlug: String) {
            context.startActivity(podcastDetailsIntent(context, podcastSlug))
        }
    }
}
