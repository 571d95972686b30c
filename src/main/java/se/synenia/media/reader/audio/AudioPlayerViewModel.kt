/*
 * Merges two reactive streams from PlayerStateHolder, one for playback state and queue and one for
 * timing, into a single LiveData player model on the main thread, and sends one-off UI events to
 * the view. The state stream rebuilds most of the model but carries over the timing and status bar
 * fields; the timing stream only copies new timing fields into the existing model. User actions go
 * to PlayerStateHolder, and several of them update the model right away (a Loading state or a
 * moved position) until the next stream update replaces it. Nothing arrives until
 * startObservingAudioState is called, and controlButtonClicked depends on the state stream having
 * delivered at least once.
 */
package se.synenia.media.reader.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.android.annotation.KoinViewModel
import se.synenia.media.reader.base.generic.extension.formatMillisShort
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.media.reader.utils.UiOneTimeEvent
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media
import unnamed.AudioPlaybackState
import unnamed.ErrorLogger
import unnamed.PrenlyAudioItem
import unnamed.UrlAudioItem
import kotlin.time.Duration.Companion.seconds

@KoinViewModel
class AudioPlayerViewModel : ViewModel() {
    /**
     * Side effects the view should act on once rather than derive from the persistent model.
     */
    sealed interface AudioPlayerSideEffect
    data object ErrorPlayingAudio : AudioPlayerSideEffect
    data object ResetMiniPlayerStateEvent : AudioPlayerSideEffect
    /**
     * Wraps a side effect in UiOneTimeEvent so it can be posted through uiEvents.
     */
    data class AudioPlayerUiEvent(val sideEffect: AudioPlayerSideEffect) : UiOneTimeEvent<AudioPlayerSideEffect>(sideEffect)

    companion object {
        private const val DEFAULT_FORMATTED_DURATION = "00:00"

        /**
         * Decides whether a queue update should bring the player into view. It is false with no
         * model or an empty incoming queue. On the first update, while the model still holds the
         * uninitialized queue, it is true unless playback is Closed. After that it is true only
         * when the number of items changes: 3 items becoming 4 gives true, while 3 becoming 3
         * different items gives false.
         */
        private fun shouldDisplayPlayerAfterQueueChange(
            playbackDetails: PlaybackDetails,
            currentModel: AudioPlayerView.AudioPlayerModel?,
            queueItems: List<AudioQueueItem>
        ): Boolean {
            if (currentModel == null) return false
            if (queueItems.isEmpty()) return false
            if (currentModel.queueItems.isUninitialized()) return playbackDetails.state != AudioPlaybackState.Closed
            return currentModel.queueItems.size != queueItems.size
        }

        // Compared by identity, so an empty queue is not taken for an uninitialized one.
        fun List<*>.isUninitialized(): Boolean =
            this === UNINITIALIZED_QUEUE_LIST

        /**
         * The uninitialized queue is returned as the same instance, so isUninitialized still
         * recognizes it in the model on the next update.
         */
        private fun List<AudioQueueItem>.toViewQueueItems(): List<AudioPlayerView.AudioQueueItemModel> {
            if (isUninitialized()) return UNINITIALIZED_QUEUE_LIST
            return map { queueItem ->
                AudioPlayerView.AudioQueueItemModel(
                    queueId = queueItem.queueId,
                    mediaId = queueItem.mediaId,
                    title = queueItem.title,
                    subtitle = queueItem.subtitle,
                    imageData = createThumbnailDataObject(queueItem.audioItem)
                )
            }
        }
    }

    /**
     * Stream subscriptions are held so a repeated start or onCleared can dispose them.
     */
    private var audioUpdatesSubscription: Disposable? = null
    private var playbackTimingDetailsSubscription: Disposable? = null
    /**
     * The last playback details from the state stream, read by controlButtonClicked. It is null
     * until the first state update.
     */
    private var lastPlaybackState: PlaybackDetails? = null

    /**
     * Starts with empty texts, a non-loading Idle state and the uninitialized queue, so the first
     * real queue update can be told apart from an empty queue.
     */
    private val uiState = MutableLiveData(
        AudioPlayerView.AudioPlayerModel(
            currentlyPlayingMediaId = "",
            playerState = AudioPlayerView.AudioPlayerModel.PlayerState.Idle(isLoading = false),
            maximizedStateTitle = "",
            miniPlayerSubtitle = "",
            maximizedStateSubtitle = AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(yearAndIssue = "", lIxNumber = ""),
            timeRemaining = "",
            thumbnail = null,
            queueItems = UNINITIALIZED_QUEUE_LIST,
            canSkipToPreviousItem = false,
            canSkipToNextItem = false,
        )
    )

    private val uiEvents = MutableLiveData<AudioPlayerUiEvent>()

    fun getUiState(): LiveData<AudioPlayerView.AudioPlayerModel> = uiState

    fun observeUiEvents(): LiveData<AudioPlayerUiEvent> = uiEvents

    fun startObservingAudioState() {
        // Disposing first means calling this again replaces the subscription instead of adding a
        // second one.
        audioUpdatesSubscription?.dispose()
        audioUpdatesSubscription = PlayerStateHolder.getPlayerState().observeOn(AndroidSchedulers.mainThread()).subscribe(
            { playerStateUpdate: CurrentPlayerState ->
                val playbackState = playerStateUpdate.playbackDetails
                val queueItems = playerStateUpdate.queue
                // The previous model is read before it is replaced, because the events and the
                // queue check compare old against new.
                val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
                val shouldDisplayPlayerAfterQueueChange = shouldDisplayPlayerAfterQueueChange(playbackState, currentModel, queueItems)
                val wasPlaying = currentModel?.playerState?.isPlaying == true
                val previousMediaId = currentModel?.currentlyPlayingMediaId ?: ""
                val wasInError = currentModel?.playerState?.isError == true

                // Events are posted before the new model is set, so they are judged against the
                // state the view was showing.
                resetPlayerUiToDisplayMiniPlayerIfNeeded(
                    playbackDetails = playbackState,
                    isCurrentlyPlaying = wasPlaying,
                    currentlyPlayingMediaId = previousMediaId,
                    shouldDisplayPlayerAfterQueueChange = shouldDisplayPlayerAfterQueueChange,
                    isCurrentlyInError = wasInError
                )

                val title = playbackState.getTitle()
                val maximizedSubtitle = playbackState.maxPlayerSubtitle()
                val miniPlayerSubtitle = playbackState.miniPlayerSubtitle()
                val playbackMediaId = playbackState.mediaId
                val newPlayerState = playbackState.toPlayerState(shouldDisplayPlayerAfterQueueChange)
                val image = playbackState.createThumbnailDataObject()
                val viewQueueItems = queueItems.toViewQueueItems()
                val newCanSkipToPrevious = playerStateUpdate.previousItemAvailable
                val newCanSkipToNext = playerStateUpdate.nextItemAvailable
                // Timing fields come from the other stream and are copied forward; with no model
                // yet, the remaining time falls back to "00:00".
                val currentTimeRemaining = currentModel?.timeRemaining ?: DEFAULT_FORMATTED_DURATION

                uiState.setValue(
                    AudioPlayerView.AudioPlayerModel(
                        currentlyPlayingMediaId = playbackMediaId,
                        playerState = newPlayerState,
                        maximizedStateTitle = title,
                        miniPlayerSubtitle = miniPlayerSubtitle,
                        maximizedStateSubtitle = maximizedSubtitle,
                        timeRemaining = currentTimeRemaining,
                        thumbnail = image,
                        duration = currentModel?.duration,
                        position = currentModel?.position,
                        statusBarColor = currentModel?.statusBarColor,
                        queueItems = viewQueueItems,
                        canSkipToPreviousItem = newCanSkipToPrevious,
                        canSkipToNextItem = newCanSkipToNext,
                    )
                )
                lastPlaybackState = playbackState
            },
            { ErrorLogger.logError(it) }
        )
        playbackTimingDetailsSubscription?.dispose()
        // Only the timing fields are replaced, through copy, so the state fields set above are
        // kept. An update that arrives while there is no model is dropped.
        playbackTimingDetailsSubscription = PlayerStateHolder.getPlayerTimingUpdates().observeOn(AndroidSchedulers.mainThread()).subscribe(
            { timingUpdate: PlaybackTiming ->
                val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
                if (currentModel != null) {
                    uiState.setValue(
                        currentModel.copy(
                            timeRemaining = timingUpdate.remaining.formatMillisShort(),
                            duration = timingUpdate.duration.toSecondsInt(),
                            position = timingUpdate.position.toSecondsInt()
                        )
                    )
                }
            },
            { ErrorLogger.logError(it) }
        )
    }

    /**
     * Tells the view to reset to the mini player when playback starts or switches to another item, or when a
     * queue change calls for showing the player, and reports a newly occurred playback error.
     */
    private fun resetPlayerUiToDisplayMiniPlayerIfNeeded(
        playbackDetails: PlaybackDetails,
        isCurrentlyPlaying: Boolean,
        currentlyPlayingMediaId: String,
        shouldDisplayPlayerAfterQueueChange: Boolean,
        isCurrentlyInError: Boolean,
    ) {
        // The first matching branch wins, so at most one event goes out per update. If playback
        // starts on a new media id and the queue size also changes, a single
        // ResetMiniPlayerStateEvent is sent. An error is reported only on the change into Error,
        // because a model already flagged as error skips the second branch.
        when {
            playbackDetails.state == AudioPlaybackState.Playing && (!isCurrentlyPlaying || currentlyPlayingMediaId != playbackDetails.mediaId) -> {
                uiEvents.setValue(AudioPlayerUiEvent(ResetMiniPlayerStateEvent))
            }
            playbackDetails.state == AudioPlaybackState.Error && !isCurrentlyInError -> {
                uiEvents.setValue(AudioPlayerUiEvent(ErrorPlayingAudio))
            }
            shouldDisplayPlayerAfterQueueChange -> {
                uiEvents.setValue(AudioPlayerUiEvent(ResetMiniPlayerStateEvent))
            }
            else -> Unit
        }
    }

    private fun PlaybackDetails.getTitle(): String = audioItem?.title ?: ""
    /**
     * A Prenly item shows its year and issue, a URL item its own subtitle, and no item gives an
     * empty text.
     */
    private fun PlaybackDetails.miniPlayerSubtitle(): String = when (audioItem) {
        is PrenlyAudioItem -> audioItem.yearAndIssueDescription
        is UrlAudioItem -> audioItem.subtitle
        null -> ""
    }
    /**
     * For a Prenly item a null subtitle becomes empty. A URL item has no year and issue, so only
     * the second field is filled.
     */
    private fun PlaybackDetails.maxPlayerSubtitle(): AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle = when (audioItem) {
        is PrenlyAudioItem -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(
            yearAndIssue = audioItem.yearAndIssueDescription,
            lIxNumber = audioItem.subtitle ?: ""
        )

        is UrlAudioItem -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(
            yearAndIssue = "",
            lIxNumber = audioItem.subtitle
        )

        else -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(yearAndIssue = "", lIxNumber = "")
    }

    /**
     * A Prenly item always gets a thumbnail built from its title and issue ids, with the image
     * pointer as media id (empty when missing), a fixed JPEG content type and size 0. A URL item
     * gets one only when it has a thumbnail URL, and otherwise there is no thumbnail.
     */
    private fun PlaybackDetails.createThumbnailDataObject(): AudioPlayerView.AudioPlayerModel.ImageData? {
        return when (audioItem) {
            is PrenlyAudioItem -> AudioPlayerView.AudioPlayerModel.ImageData.PrenlyImage(
                thumbnail = IssueMediaThumbnail(
                    issueIdentifier = IssueIdentifier(
                        titleId = audioItem.titleId,
                        issueId = audioItem.issueId
                    ),
                    media = Media(
                        id = audioItem.pointerInImageMedia ?: "",
                        contentType = "image/jpeg",
                        size = 0L,
                    )
                )
            )
            is UrlAudioItem -> audioItem.thumbnailUrl?.let {  AudioPlayerView.AudioPlayerModel.ImageData.ImageUrl(it) }
            else -> null
        }
    }

    /**
     * Shows Loading right away. The next state update replaces it with the real state. With no
     * model, null is set.
     */
    private fun sendModelWithLoadingState() {
        val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
        uiState.setValue(
            currentModel?.copy(
                playerState = AudioPlayerView.AudioPlayerModel.PlayerState.Loading
            )
        )
    }

    /**
     * Loading is shown before the player is asked to move, so the view reacts at once to the tap.
     */
    fun onSkipToNextClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.nextItem()
    }

    /**
     * The raw id is wrapped in the holder's queue item id type before it is passed on.
     */
    fun playSelectedQueueItem(queueItemId: Long) {
        PlayerStateHolder.playSelectedQueueItem(PlayerStateHolder.QueueItemId(queueItemId))
    }

    fun queueItemRemoved(mediaId: Long) {
        PlayerStateHolder.removeItemFromQueue(PlayerStateHolder.QueueItemId(mediaId))
    }

    fun queueCleared() {
        PlayerStateHolder.clearQueue()
    }

    fun closeAudioButtonClicked() {
        PlayerStateHolder.close()
    }

    fun onSkipToPreviousClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.previousItem()
    }

    /**
     * Seeks by −15000 ms and moves the shown position by the same offset, converted with
     * toSecondsInt as timing updates are. A null position stays null until the next timing update.
     */
    fun skipBackClicked() {
        PlayerStateHolder.seekBy(-15.seconds.inWholeMilliseconds)
        val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
        uiState.setValue(
            currentModel?.copy(
                position = currentModel.position?.plus((-15.seconds).inWholeMilliseconds.toSecondsInt())
            )
        )
    }

    /**
     * Same as skip back, but 15 seconds forward.
     */
    fun skipForwardClicked() {
        PlayerStateHolder.seekBy(15.seconds.inWholeMilliseconds)
        val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
        uiState.setValue(
            currentModel?.copy(
                position = currentModel.position?.plus(15.seconds.inWholeMilliseconds.toSecondsInt())
            )
        )
    }

    /**
     * Toggles based on the last reported state: playing pauses, anything else resumes. Before any
     * state update only the Loading state is shown and the player is not called.
     */
    fun controlButtonClicked() {
        sendModelWithLoadingState()
        lastPlaybackState?.let { state ->
            when {
                state.isPlaying -> {
                    PlayerStateHolder.pause()
                }
                else -> {
                    PlayerStateHolder.resume()
                }
            }
        }
    }

    /**
     * progress is taken in the same unit as the model's position, converted with toMillisLong for
     * the seek, and stored as is for immediate feedback.
     */
    fun userChangedPosition(progress: Int) {
        PlayerStateHolder.seekTo(progress.toMillisLong())
        val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
        uiState.setValue(
            currentModel?.copy(
                position = progress
            )
        )
    }

    /**
     * Kept in the model; state updates copy it forward, so it survives later rebuilds.
     */
    fun statusBarColorChanged(color: Int) {
        val currentModel: AudioPlayerView.AudioPlayerModel? = uiState.value
        uiState.setValue(currentModel?.copy(statusBarColor = color))
    }

    /**
     * Both subscriptions are disposed so the streams stop writing to this ViewModel once it is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        audioUpdatesSubscription?.dispose()
        playbackTimingDetailsSubscription?.dispose()
    }
}
