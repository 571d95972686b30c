/*
 * Connects an AudioPlayerView to an AudioPlayerViewModel. setupAudioPlayer observes the view
 * model's UI state and one-shot events for the owner's lifecycle. It forwards every button, queue
 * action and user seek to the view model, and only then tells it to start observing audio state.
 * handleAudioPlayerUiEvent acts on each event at most once.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import se.synenia.media.reader.R

/** Shows [viewModel]'s player state in [view] and sends the view's buttons to it. */
fun setupAudioPlayer(view: AudioPlayerView, owner: LifecycleOwner, context: Context, viewModel: AudioPlayerViewModel) {
    // Null states are skipped, so the view keeps showing its last render.
    viewModel.getUiState().observe(owner) { model -> model?.let(view::render) }
    // LiveData delivers to these observers only while the owner is at least started and drops them
    // when it is destroyed.
    viewModel.observeUiEvents().observe(owner) { event -> handleAudioPlayerUiEvent(context, view, event) }
    view.miniPlayPauseButton.setOnClickListener { viewModel.controlButtonClicked() }
    view.miniCloseButton.setOnClickListener { viewModel.closeAudioButtonClicked() }
    val maxi = view.maxiPlayer
    maxi.playPauseButton.setOnClickListener { viewModel.controlButtonClicked() }
    maxi.previousButton.setOnClickListener { viewModel.onSkipToPreviousClicked() }
    maxi.nextButton.setOnClickListener { viewModel.onSkipToNextClicked() }
    maxi.skipBackButton.setOnClickListener { viewModel.skipBackClicked() }
    maxi.skipForwardButton.setOnClickListener { viewModel.skipForwardClicked() }
    maxi.clearQueueButton.setOnClickListener { viewModel.queueCleared() }
    // These method references are bound to this viewModel instance.
    maxi.onQueueItemClicked = viewModel::playSelectedQueueItem
    maxi.queueAdapter.onItemRemoved = viewModel::queueItemRemoved
    maxi.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only drags by the user are forwarded. Progress set by render also fires this
            // callback and would otherwise be sent back as a seek.
            if (fromUser) viewModel.userChangedPosition(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    })
    // Called last, once every observer and listener is in place.
    viewModel.startObservingAudioState()
}

/** A new item or queue shows the mini player; a playback error is told in a toast. */
fun handleAudioPlayerUiEvent(context: Context, view: AudioPlayerView, event: AudioPlayerViewModel.AudioPlayerUiEvent) {
    // Content is null once it has been handled, so a repeated delivery of the same event does
    // nothing.
    when (event.getContentIfNotHandled()) {
        AudioPlayerViewModel.ResetMiniPlayerStateEvent -> view.showMiniPlayer()
        AudioPlayerViewModel.ErrorPlayingAudio ->
            Toast.makeText(context, R.string.audio_could_not_be_played, Toast.LENGTH_SHORT).show()
        null -> Unit
    }
}
