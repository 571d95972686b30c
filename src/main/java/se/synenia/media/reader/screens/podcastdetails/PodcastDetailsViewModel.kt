/*
 * Loads a podcast channel with its first page of episodes, pages in more on demand, and starts or
 * pauses playback through PlayerStateHolder. Screen actions arrive in onAction. Replies from
 * PodcastManager and the player's state stream come back through subscriptions held in one
 * CompositeDisposable, and every state change passes through reduce into the Orbit container.
 * onPlayerState writes playingEpisodeId and toItem reads it, which is how freshly built rows learn
 * they are playing. No loading and no player observation start on construction; both wait for
 * their public methods to be called.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import se.synenia.media.reader.audio.CurrentPlayerState
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import se.synenia.prenly.domain.model.net.DataResult
import unnamed.ErrorLogger

/**
 * The podcast details screen's view model: the channel and its episodes a page at a time, played and paused
 * through PlayerStateHolder, the playing episode marked from the player's state. The reducers are the
 * PodcastDetails...Reducer classes, reached through PodcastDetailsStateBlock and PodcastDetailsLoadMoreBlock.
 */
class PodcastDetailsViewModel(
    private val args: PodcastDetailsArgs,
    private val podcastManager: PodcastManager,
) : ViewModel(), ContainerHost<PodcastDetailsState, Nothing> {

    override val container = Container<PodcastDetailsState, Nothing>(PodcastDetailsState())

    /** The episode the player plays, or null; read by the audio-state reducer. */
    @Volatile
    var playingEpisodeId: String? = null
        private set

    private val disposables = CompositeDisposable()

    /**
     * Treats any one-argument function as a reducer over PodcastDetailsState. The cast is
     * unchecked, so a block with mismatched types compiles and fails only when the container runs
     * it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun reduce(reducer: Function1<*, *>) = container.reduce(reducer as (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState)

    fun onAction(action: PodcastDetailsAction) {
        when (action) {
            PodcastDetailsAction.Retry -> loadPodcastDetails()
            PodcastDetailsAction.LoadMore -> loadMoreEpisodes()
            is PodcastDetailsAction.PlayEpisode -> playEpisode(action.episode)
            is PodcastDetailsAction.PauseEpisode -> pauseEpisode(action)
            is PodcastDetailsAction.ScreenScrolled -> reduce(PodcastDetailsStateBlock(action, 3))
            is PodcastDetailsAction.OpenEpisode -> Unit
        }
    }

    fun loadPodcastDetails() {
        // No loading state is set here. zip pairs the channel with page one (offset 0, PAGE items)
        // so that onDetails sees a single result. An error thrown by either stream goes to
        // onDetailsFailed instead.
        disposables.add(
            Observable.zip(podcastManager.getPodcast(args.podcastSlug), podcastManager.getPodcastEpisodes(args.podcastSlug, PAGE, 0), ::details)
                .subscribe(::onDetails, ::onDetailsFailed)
        )
    }

    /**
     * Fails when either side lacks data and reports the channel's error first, so if both failed
     * the episodes' error is dropped.
     */
    private fun details(podcast: DataResult<Podcast>, episodes: DataResult<List<PodcastEpisode>>): DataResult<Pair<Podcast, List<PodcastEpisodeItem>>> =
        if (podcast.data == null || episodes.data == null) DataResult.failure(podcast.error ?: episodes.error)
        else DataResult.success(podcast.data to episodes.data.map(::toItem))

    /**
     * The title falls back to the slug and the subtitle to an empty string. Image and duration are
     * null and 0. isPlaying is taken from playingEpisodeId as it stands when the row is mapped.
     */
    private fun toItem(episode: PodcastEpisode) =
        PodcastEpisodeItem(episode.slug, episode.name ?: episode.slug, episode.published.orEmpty(), null, 0, episode.slug == playingEpisodeId)

    private fun onDetails(result: DataResult<Pair<Podcast, List<PodcastEpisodeItem>>>) {
        if (result.error != null) ErrorLogger.logError(result.error)
        reduce(PodcastDetailsStateBlock(result, 0))
    }

    private fun onDetailsFailed(throwable: Throwable) = onDetails(DataResult.failure(throwable))

    fun loadMoreEpisodes() {
        // The state is read before the load-more reducer runs, so the offset is the episode count
        // at call time: with 20 shown, 20 more are asked for from offset 20. The guard relies on
        // loadingMore being cleared again, which MoreEpisodesReducer does on success.
        val state = container.stateFlow.value
        if (state.loadingMore || state.allLoaded) return
        reduce(PodcastDetailsLoadMoreBlock(0))
        disposables.add(podcastManager.getPodcastEpisodes(args.podcastSlug, PAGE, state.episodes.size).subscribe(::onMoreEpisodes, ::onMoreFailed))
    }

    private fun onMoreEpisodes(result: DataResult<List<PodcastEpisode>>) {
        // A result without data counts as a failure even when it has no error, in which case null
        // is logged.
        val episodes = result.data ?: return onMoreFailed(result.error)
        container.reduce(MoreEpisodesReducer(episodes.map(::toItem)))
    }

    private fun onMoreFailed(throwable: Throwable?) {
        ErrorLogger.logError(throwable)
        reduce(PodcastDetailsLoadMoreBlock(1))
    }

    /** The next page goes after the episodes loaded so far; a short page is the last one. */
    private class MoreEpisodesReducer(private val page: List<PodcastEpisodeItem>) : (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState {
        /**
         * A page of 20 keeps paging open and a page of 13 closes it. If the last full page ends
         * exactly at the end, the next, empty page (0 < 20) closes it.
         */
        override fun invoke(context: SimpleContext<PodcastDetailsState>) =
            context.state.copy(episodes = context.state.episodes + page, loadingMore = false, allLoaded = page.size < PAGE)
    }

    fun startObservingAudioState() {
        disposables.add(PlayerStateHolder.getPlayerState().subscribe(::onPlayerState, ErrorLogger::logError))
    }

    private fun onPlayerState(playerState: CurrentPlayerState) {
        val details = playerState.playbackDetails
        // A player that isn't playing clears the id. While it plays, the audio item's id is
        // preferred to the media id. The reducer receives this view model, which holds the new
        // value.
        playingEpisodeId = if (details.isPlaying) details.audioItem?.id ?: details.mediaId else null
        reduce(PodcastDetailsStateBlock(this, 2))
    }

    private fun playEpisode(episode: PodcastEpisodeItem) {
        // The state is reduced before the request, so it changes even when no URL ever arrives.
        reduce(PodcastDetailsLoadMoreBlock(2))
        disposables.add(podcastManager.getPodcastEpisodeAudio(args.podcastSlug, episode.id).subscribe(AudioFound(episode, this)::accept, ErrorLogger::logError))
    }

    private class AudioFound(private val episode: PodcastEpisodeItem, private val viewModel: PodcastDetailsViewModel) {
        fun accept(result: DataResult<PodcastEpisodeAudio>) {
            // Without a URL nothing plays, and result.error is logged, possibly null.
            val url = result.data?.audioUrl ?: return ErrorLogger.logError(result.error)
            onEpisodeResult(episode, viewModel, url)
        }
    }

    private fun pauseEpisode(action: PodcastDetailsAction.PauseEpisode) {
        PlayerStateHolder.pause()
        reduce(PodcastDetailsStateBlock(action, 1))
    }

    override fun onCleared() {
        disposables.clear()
    }

    /** Makes onCleared reachable for a view model not kept in a ViewModelStore. */
    fun clear() = onCleared()

    companion object {
        /** Episodes asked for at a time. */
        const val PAGE = 20

        /** Plays the episode once its audio URL has been fetched. */
        fun onEpisodeResult(episode: PodcastEpisodeItem, viewModel: PodcastDetailsViewModel, audioUrl: String) {
            // The channel name is read from the state when the URL arrives. Rows built by toItem
            // give a null image and a duration of 0.
            PlayerStateHolder.playExternalAudio(episode.id, audioUrl, episode.imageUrl, episode.title, viewModel.container.stateFlow.value.name, episode.duration)
        }
    }
}
