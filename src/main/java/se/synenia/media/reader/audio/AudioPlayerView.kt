/*
 * The audio player widget. It holds a mini bar and an AudioMaxiPlayerView from one layout, with
 * one of the two shown at a time through showMiniPlayer and showMaxiPlayer. render decides whether
 * the whole player is visible and passes the same model on to the maxi player. The nested model
 * types are the UI state the view model supplies. The slide animations only translate the view and
 * leave its visibility alone.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import se.synenia.media.reader.R
import se.synenia.media.reader.imageloader.IssueMediaThumbnail

/** The audio player: a mini player bar that expands into the maxi player with the queue. */
class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * One full UI state. timeRemaining arrives already formatted, and queueItems is handed to the
     * maxi player's adapter unchanged.
     */
    data class AudioPlayerModel(
        val currentlyPlayingMediaId: String,
        val playerState: PlayerState,
        val maximizedStateTitle: String,
        val miniPlayerSubtitle: String,
        val maximizedStateSubtitle: MaximizedStateSubtitle,
        val timeRemaining: String,
        val thumbnail: ImageData?,
        /** Seconds. */
        val duration: Int? = null,
        /** Seconds. */
        val position: Int? = null,
        val statusBarColor: Int? = null,
        val queueItems: List<AudioQueueItemModel>,
        val canSkipToPreviousItem: Boolean,
        val canSkipToNextItem: Boolean,
    ) {
        sealed class PlayerState {
            data class Idle(val isLoading: Boolean) : PlayerState()
            data object Loading : PlayerState()
            data object Playing : PlayerState()
            data object Paused : PlayerState()
            data object Error : PlayerState()
            data object Closed : PlayerState()

            /**
             * Only the Playing object counts; Idle(isLoading = true) is not Playing and not
             * Loading either.
             */
            val isPlaying: Boolean get() = this == Playing
            val isError: Boolean get() = this == Error
        }

        /**
         * The maxi subtitle joins these two fields and leaves out whichever is empty.
         */
        data class MaximizedStateSubtitle(val yearAndIssue: String, val lIxNumber: String)

        /**
         * Artwork is either a thumbnail of issue media or a plain image URL.
         */
        sealed class ImageData {
            data class PrenlyImage(val thumbnail: IssueMediaThumbnail) : ImageData()
            data class ImageUrl(val url: String) : ImageData()
        }
    }

    /**
     * queueId identifies the entry for diffing and removal, while mediaId can repeat across
     * entries.
     */
    data class AudioQueueItemModel(
        val queueId: Long,
        val mediaId: String,
        val title: String,
        val subtitle: String,
        val imageData: AudioPlayerModel.ImageData?,
    )

    val miniPlayer: View
    val miniPlayPauseButton: ImageButton
    val miniCloseButton: ImageButton
    val maxiPlayer: AudioMaxiPlayerView
    private val miniTitle: TextView
    private val miniSubtitle: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_audio_player, this)
        miniPlayer = ViewCompat.requireViewById(this, R.id.audio_mini_player)
        miniTitle = ViewCompat.requireViewById(this, R.id.audio_mini_title)
        miniSubtitle = ViewCompat.requireViewById(this, R.id.audio_mini_subtitle)
        miniPlayPauseButton = ViewCompat.requireViewById(this, R.id.audio_mini_play_pause)
        miniCloseButton = ViewCompat.requireViewById(this, R.id.audio_mini_close)
        maxiPlayer = ViewCompat.requireViewById(this, R.id.audio_maxi_player)
        // A tap anywhere on the mini bar expands the player.
        miniPlayer.setOnClickListener { showMaxiPlayer() }
        maxiPlayer.collapseButton.setOnClickListener { showMiniPlayer() }
    }

    fun render(model: AudioPlayerModel) {
        // The player is hidden when closed or when no media id is set. For example, state Playing
        // with an empty media id still gives GONE.
        visibility = if (model.playerState == AudioPlayerModel.PlayerState.Closed || model.currentlyPlayingMediaId.isEmpty()) GONE else VISIBLE
        miniTitle.text = model.maximizedStateTitle
        miniSubtitle.text = model.miniPlayerSubtitle
        setPlayPauseButton(miniPlayPauseButton, model.playerState)
        // The maxi player is rendered even while hidden, so it is already current when expanded.
        maxiPlayer.render(model)
    }

    fun showMiniPlayer() {
        maxiPlayer.visibility = GONE
        miniPlayer.visibility = VISIBLE
    }

    fun showMaxiPlayer() {
        miniPlayer.visibility = GONE
        maxiPlayer.visibility = VISIBLE
    }

    /** Slides the player below the screen's edge; it stays open. */
    fun animateHide() {
        // Moves the view down by its own height over 200 ms; a view not yet laid out has height 0
        // and does not move.
        animate().translationY(height.toFloat()).setDuration(200)
    }

    fun animateAppear() {
        animate().translationY(0f).setDuration(200)
    }

    /** Collapses the maxi player; false when there was nothing to collapse. */
    fun onBackPressed(): Boolean {
        // Back is consumed only when the maxi player is showing.
        if (maxiPlayer.visibility != VISIBLE) return false
        showMiniPlayer()
        return true
    }

    companion object {
        /** Pause while playing, play otherwise; not clickable while loading. */
        fun setPlayPauseButton(button: ImageButton, state: AudioPlayerModel.PlayerState) {
            // Every state other than Playing, including Paused, Idle and Error, shows the play
            // icon.
            button.setImageResource(if (state.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            // Only the Loading object disables the button; Idle(isLoading = true) leaves it
            // enabled.
            button.isEnabled = state != AudioPlayerModel.PlayerState.Loading
        }
    }
}
