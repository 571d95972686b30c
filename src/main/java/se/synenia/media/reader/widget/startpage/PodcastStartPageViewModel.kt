package se.synenia.media.reader.widget.startpage

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import se.synenia.media.reader.audio.CurrentPlayerState
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import unnamed.ErrorLogger

/**
 * State of the podcast part: its episodes (PodcastManager.getStartPagePodcastEpisodes) and which one is
 * playing. Playing an episode hands its audio to PlayerStateHolder (playExternalAudio) and pausing
 * pauses the player; what shows as playing follows the player's state. Queueing marks the episode queued.
 *
 * The reducers are the static methods of PodcastLoadEpisodesReducer, PodcastPlayEpisodeReducer,
 * PodcastPauseEpisodeReducer, PodcastQueueEpisodeMapper and PodcastAudioStateReducer, reached through
 * the function objects StartPageInvoker, PlayEpisodeInvoker, EpisodeActionInvoker and
 * PodcastActionInvoker.
 */
class PodcastStartPageViewModel(private val podcastManager: PodcastManager) :
    ViewModel(), ContainerHost<PodcastStartPageViewModel.State, Nothing> {

    /**
     * loaded turns true after the first answer, success or failure; failed is true only after a
     * failed load.
     */
    data class State(
        val episodes: List<PodcastEpisodeItem> = emptyList(),
        val loaded: Boolean = false,
        val failed: Boolean = false,
    )

    override val container = Container<State, Nothing>(State())

    /** The episode asked to play and whether its audio was found; read by the audio-state reducer. */
    @Volatile
    var playingEpisode: String? = null
        internal set

    @Volatile
    var playbackStarted: Boolean = false
        internal set

    private val disposables = CompositeDisposable()

    /**
     * Reducers come as untyped function objects. The cast assumes each takes SimpleContext<State>
     * and returns State; otherwise invoking it throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reduce(reducer: Function1<*, *>) = container.reduce(reducer as (SimpleContext<State>) -> State)

    fun loadEpisodes(componentId: Int) {
        requestEpisodes(componentId)
    }

    private fun requestEpisodes(componentId: Int) {
        // The subscription is held until onCleared disposes it.
        disposables.add(podcastManager.getStartPagePodcastEpisodes(componentId).subscribe(::onEpisodesLoaded, ::onLoadFailed))
    }

    private fun onEpisodesLoaded(result: DataResult<List<se.synenia.prenly.domain.model.PodcastStartPageEpisode>>) {
        // A success without data counts as a failure and logs the result's error.
        val episodes = result.data ?: return onLoadFailed(result.error)
        reduce(StartPageInvoker(0, this, episodes.map(::toItem)))
    }

    private fun toItem(episode: se.synenia.prenly.domain.model.PodcastStartPageEpisode) =
        PodcastEpisodeItem(episode.podcastSlug, episode.episode.slug, episode.episode.name ?: episode.episode.slug)

    private fun onLoadFailed(throwable: Throwable?) {
        ErrorLogger.logError(throwable)
        // The current episodes are kept; only the flags change.
        container.reduce(::failedState)
    }

    private fun failedState(context: SimpleContext<State>) = context.state.copy(loaded = true, failed = true)

    fun startObservingAudioState() {
        disposables.add(PlayerStateHolder.getPlayerState().subscribe(::onPlayerState, ErrorLogger::logError))
    }

    /** What shows as playing follows the player: the episode it plays, while it plays. */
    private fun onPlayerState(playerState: CurrentPlayerState) {
        val details = playerState.playbackDetails
        // The mark is set only while the player plays: the audio item's id, else the media id.
        // Otherwise it is null, so a stop or pause clears it.
        playingEpisode = if (details.isPlaying) details.audioItem?.id ?: details.mediaId else null
        playbackStarted = details.isPlaying
        reduce(PodcastActionInvoker(this, 0))
    }

    fun playEpisode(item: PodcastEpisodeItem) {
        // This is set before reducing so the play reducer sees this episode; a later player update
        // replaces it.
        playingEpisode = item.episodeSlug
        // This stays false until the player reports playing.
        playbackStarted = false
        reduce(PlayEpisodeInvoker(this, item.episodeSlug, 0))
        findAudio(item)
    }

    private fun findAudio(item: PodcastEpisodeItem) {
        // Lookup errors are only logged, so the row stays as the play reducer left it.
        disposables.add(podcastManager.getPodcastEpisodeAudio(item.podcastSlug, item.episodeSlug).subscribe(AudioFound(item)::accept, ErrorLogger::logError))
    }

    /** The player plays the episode's audio, under the episode's name, once it is found. */
    private class AudioFound(private val item: PodcastEpisodeItem) {
        fun accept(result: DataResult<PodcastEpisodeAudio>) {
            // Without a URL the error is logged and nothing plays.
            val url = result.data?.audioUrl ?: return ErrorLogger.logError(result.error)
            PlayerStateHolder.playExternalAudio(item.episodeSlug, url, null, item.episodeName, item.podcastSlug, 0)
        }
    }

    fun pauseEpisode(item: PodcastEpisodeItem) {
        // The mark is cleared only when it is this episode, but the player is paused whatever it
        // plays.
        if (playingEpisode == item.episodeSlug) playingEpisode = null
        PlayerStateHolder.pause()
        reduce(EpisodeActionInvoker(item, 0))
    }

    fun queueEpisode(item: PodcastEpisodeItem) {
        container.reduce(QueueReducer(item.episodeSlug))
    }

    private class QueueReducer(private val episodeSlug: String) : (SimpleContext<State>) -> State {
        override fun invoke(context: SimpleContext<State>): State =
            context.state.copy(episodes = context.state.episodes.map { EpisodeActionInvoker(it, 1).invoke(episodeSlug) as PodcastEpisodeItem })
    }

    override fun onCleared() {
        // clear, not dispose, keeps the composite usable, so subscriptions added afterwards still
        // run.
        disposables.clear()
    }

    /** Makes onCleared reachable for a view model not kept in a ViewModelStore. */
    fun clear() = onCleared()
}
