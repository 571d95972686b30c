/*
 * Hosts the podcast browser's Compose screen in a fragment. The view model's state flow is
 * collected as Compose state, so each new State redraws PodcastBrowserScreen, and the screen's
 * actions come back through onAction. Opening a channel starts PodcastDetailsActivity here; every
 * other action goes to the view model.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.podcastbrowserpage.view.PodcastBrowserScreen
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import unnamed.LambdaFunction

/** The podcast channels (the podcasts tab, and the content of PodcastBrowserActivity); one opens its details. */
class PodcastBrowserFragment : BaseFragment() {
    /**
     * Taken from Koin at construction rather than from a ViewModelProvider, so nothing clears it
     * on its own; onDestroy does.
     */
    val viewModel: PodcastBrowserViewModel = KoinJavaComponent.get(PodcastBrowserViewModel::class.java)

    private val onAction = LambdaFunction { action ->
        if (action is PodcastBrowserAction.OpenChannel) PodcastDetailsActivity.startPodcastDetailsActivity(requireContext(), action.slug)
        else viewModel.onAction(action as PodcastBrowserAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                val state by viewModel.container.stateFlow.collectAsState()
                PodcastBrowserScreen(state, onAction)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }
}
