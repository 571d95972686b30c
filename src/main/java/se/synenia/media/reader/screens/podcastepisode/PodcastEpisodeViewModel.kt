/*
 * Loads one podcast episode together with its channel's name and lets the screen play, pause or
 * queue it through PlayerStateHolder. onAction dispatches screen actions. loadPodcast zips the
 * channel and episode requests into one PodcastEpisodeItem, and audio requests hand their URL to a
 * callback. playingEpisodeId is written by the player-state subscription and read both when the
 * item is built and by the playing reducer. All subscriptions share one CompositeDisposable, and
 * state changes go through reduce.
 */
package se.synenia.media.reader.screens.podcastepisode

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import se.synenia.media.reader.audio.CurrentPlayerState
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import se.synenia.prenly.domain.model.net.DataResult
import unnamed.ErrorLogger
import unnamed.LambdaFunction

/**
 * The podcast episode screen's view model (the arguments of PodcastEpisodeActivity.podcastEpisodeIntent): the
 * episode (and its channel's name when none is given), played, paused and queued through PlayerStateHolder. The
 * reducers and audio callbacks are the PodcastEpisode...Reducer and ...Callback classes, reached through
 * PodcastEpisodeContextLambda, PodcastEpisodePayloadLambda, PodcastEpisodeViewModelLambda and PlayEpisodeLambda.
 */
class PodcastEpisodeViewModel(
    private val podcastSlug: String,
    private val podcastName: String,
    val podcastImageUrl: String,
    private val episodeSlug: String,
    private val episode: PodcastEpisode?,
    private val podcastManager: PodcastManager,
) : ViewModel(), ContainerHost<PodcastEpisodeViewModel.State, Nothing> {

    /**
     * loading starts true, so the screen shows loading before loadPodcast has run. The top bar
     * starts visible.
     */
    data class State(
        val episode: PodcastEpisodeItem? = null,
        val loading: Boolean = true,
        val failed: Boolean = false,
        val scrollVisibility: ConnectedScrollVisibility = ConnectedScrollVisibility.Visible,
    )

    override val container = Container<State, Nothing>(State())

    /** The episode the player plays, or null; read by the audio-state reducer. */
    @Volatile
    var playingEpisodeId: String? = null
        private set

    private val disposables = CompositeDisposable()

    /**
     * Treats any one-argument function as a reducer over State. The cast is unchecked, so a
     * mismatch fails only when the container runs it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reduce(reducer: Function1<*, *>) = container.reduce(reducer as (SimpleContext<State>) -> State)

    fun onAction(action: PodcastEpisodeAction) {
        when (action) {
            PodcastEpisodeAction.Retry -> loadPodcast()
            PodcastEpisodeAction.Play -> playEpisode()
            PodcastEpisodeAction.Pause -> pauseEpisode()
            PodcastEpisodeAction.Queue -> queueEpisode()
            is PodcastEpisodeAction.ScreenScrolled -> reduce(PodcastEpisodePayloadLambda(action, 1))
        }
    }

    fun loadPodcast() {
        reduce(PodcastEpisodeContextLambda(0))
        // A given channel name saves the channel request by being wrapped in a ready success
        // result; only an empty name triggers getPodcast.
        val podcast = if (podcastName.isEmpty()) podcastManager.getPodcast(podcastSlug) else Observable.just(DataResult.success(Podcast(podcastSlug, podcastName)))
        // An episode passed in wins over episodeSlug. An error thrown by either stream goes to
        // onFailed.
        disposables.add(Observable.zip(podcast, podcastManager.getPodcastEpisode(podcastSlug, episode?.slug ?: episodeSlug), ::toItem).subscribe(::onLoaded, ::onFailed))
    }

    /**
     * The channel is checked first, so if both requests fail only the channel's error is reported.
     * Names fall back to slugs, and a missing date or description becomes an empty string.
     */
    private fun toItem(podcast: DataResult<Podcast>, episode: DataResult<PodcastEpisode>): DataResult<PodcastEpisodeItem> {
        val channel = podcast.data ?: return DataResult.failure(podcast.error)
        val found = episode.data ?: return DataResult.failure(episode.error)
        return DataResult.success(PodcastEpisodeItem(found.slug, channel.name ?: channel.slug, found.name ?: found.slug,
            found.published.orEmpty(), found.description.orEmpty(), found.slug == playingEpisodeId))
    }

    private fun onLoaded(result: DataResult<PodcastEpisodeItem>) {
        // Missing data counts as failure, and null is logged when no error was set.
        val item = result.data ?: return onFailed(result.error)
        reduce(PodcastEpisodePayloadLambda(item, 0))
    }

    private fun onFailed(throwable: Throwable?) {
        ErrorLogger.logError(throwable)
        reduce(PodcastEpisodeContextLambda(1))
    }

    fun startObservingAudioState() {
        disposables.add(PlayerStateHolder.getPlayerState().subscribe(::onPlayerState, ErrorLogger::logError))
    }

    private fun onPlayerState(playerState: CurrentPlayerState) {
        val details = playerState.playbackDetails
        playingEpisodeId = if (details.isPlaying) details.audioItem?.id ?: details.mediaId else null
        reduce(PodcastEpisodeViewModelLambda(this, 1))
    }

    private fun playEpisode() {
        // With no episode loaded yet, play is ignored and no request is made.
        val item = container.stateFlow.value.episode ?: return
        withAudio(item, PlayEpisodeLambda(this, item.id))
    }

    private fun queueEpisode() {
        withAudio(container.stateFlow.value.episode ?: return, PodcastEpisodeViewModelLambda(this, 0))
    }

    /** Hands the episode's audio URL (null when it can't be had) to [callback]. */
    private fun withAudio(item: PodcastEpisodeItem, callback: LambdaFunction) {
        disposables.add(podcastManager.getPodcastEpisodeAudio(podcastSlug, item.id).subscribe(AudioFound(callback)::accept, ErrorLogger::logError))
    }

    private class AudioFound(private val callback: LambdaFunction) {
        /**
         * The callback runs even when no URL came back, receiving null. The play and queue
         * callbacks then log and do nothing. A stream error skips the callback and is only logged.
         */
        fun accept(result: DataResult<PodcastEpisodeAudio>) {
            if (result.error != null) ErrorLogger.logError(result.error)
            callback.invoke(result.data?.audioUrl)
        }
    }

    private fun pauseEpisode() {
        // The player is paused first; the state is then reduced without waiting for the player's
        // reply.
        PlayerStateHolder.pause()
        reduce(PodcastEpisodeContextLambda(2))
    }

    override fun onCleared() {
        // Disposes pending requests and player observation, so later replies no longer reach the
        // state.
        disposables.clear()
    }

    /** Makes onCleared reachable for a view model not kept in a ViewModelStore. */
    fun clear() = onCleared()
}
