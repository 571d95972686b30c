/*
 * Holds the podcast browser's State in an Orbit container and changes it only through reduce. Load
 * and Retry fetch the channels from PodcastManager, and the result or a failure is reduced into
 * the state. Each scroll report is reduced the same way. Subscriptions gather in disposables until
 * onCleared.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.net.DataResult
import unnamed.ErrorLogger

/**
 * The podcast browser's view model: the channels (PodcastManager.getPodcasts), loading and failed states and
 * the top bar's scroll visibility. The reducers are the PodcastBrowser...Reducer classes, reached through
 * PodcastBrowserLoadBlock and PodcastBrowserScrollBlock.
 */
class PodcastBrowserViewModel(private val podcastManager: PodcastManager) :
    ViewModel(), ContainerHost<PodcastBrowserViewModel.State, Nothing> {

    data class State(
        val channels: List<PodcastChannelItem> = emptyList(),
        val loading: Boolean = false,
        val failed: Boolean = false,
        val scrollVisibility: ConnectedScrollVisibility = ConnectedScrollVisibility.Visible,
    )

    override val container = Container<State, Nothing>(State())

    private val disposables = CompositeDisposable()

    /**
     * Casts an untyped function to the reducer type container.reduce expects, so the caller must
     * pass a function taking SimpleContext of State and returning State.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reduce(reducer: Function1<*, *>) = container.reduce(reducer as (SimpleContext<State>) -> State)

    fun onAction(action: PodcastBrowserAction) {
        when (action) {
            // Retry starts the same request as Load. OpenChannel does not reach here from
            // PodcastBrowserFragment, which handles it itself.
            PodcastBrowserAction.Load, PodcastBrowserAction.Retry -> loadPodcasts()
            is PodcastBrowserAction.ScreenScrolled -> updateScrollState(action)
            is PodcastBrowserAction.OpenChannel -> Unit
        }
    }

    fun loadPodcasts() {
        reduce(PodcastBrowserLoadBlock(0))
        // Each call adds its own subscription; success goes to onPodcasts and an error to
        // onFailed.
        disposables.add(podcastManager.getPodcasts().subscribe(::onPodcasts, ::onFailed))
    }

    private fun onPodcasts(result: DataResult<List<Podcast>>) {
        // A result without data counts as a failure, with the result's error.
        val podcasts = result.data ?: return onFailed(result.error)
        reduce(PodcastBrowserScrollBlock(podcasts.map(::toItem), 0))
    }

    /**
     * A channel without a name shows its slug.
     */
    private fun toItem(podcast: Podcast) = PodcastChannelItem(podcast.slug, podcast.name ?: podcast.slug)

    private fun onFailed(throwable: Throwable?) {
        ErrorLogger.logError(throwable)
        reduce(PodcastBrowserLoadBlock(1))
    }

    private fun updateScrollState(action: PodcastBrowserAction.ScreenScrolled) {
        reduce(PodcastBrowserScrollBlock(action, 1))
    }

    override fun onCleared() {
        // Unlike dispose, clear lets later calls add new subscriptions again.
        disposables.clear()
    }

    /** Makes onCleared reachable for a view model not kept in a ViewModelStore. */
    fun clear() = onCleared()
}
