/*
 * The expanded audio player view. It inflates its layout, exposes the transport buttons and seek
 * bar for outside code to wire, and render copies one AudioPlayerModel into the views and the
 * queue list. A tap on a queue row travels as an adapter position to onQueueItemSelected, which
 * turns it into that row's queue id for onQueueItemClicked. All instances share one diff callback
 * held lazily in the companion.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.AudioQueueAdapter

/** The expanded player: position, transport buttons and the queue. */
class AudioMaxiPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * These controls are public and get no listeners here; their click handling is attached from
     * outside.
     */
    val collapseButton: ImageButton
    val previousButton: ImageButton
    val skipBackButton: ImageButton
    val playPauseButton: ImageButton
    val skipForwardButton: ImageButton
    val nextButton: ImageButton
    val clearQueueButton: Button
    val seekBar: SeekBar
    private val title: TextView
    private val subtitle: TextView
    private val timeRemaining: TextView

    /** Called with the queue id of the item the user picked. */
    var onQueueItemClicked: (Long) -> Unit = {}

    /**
     * Declared before init, so the adapter already exists when init assigns its selection callback
     * and attaches it to the list.
     */
    val queueAdapter = AudioQueueAdapter(queueItemDiff)

    init {
        orientation = VERTICAL
        // The layout is attached to this view, so the lookups below find its children.
        // requireViewById throws if an id is missing from the layout.
        inflate(context, R.layout.view_audio_maxi_player, this)
        collapseButton = ViewCompat.requireViewById(this, R.id.audio_maxi_collapse)
        title = ViewCompat.requireViewById(this, R.id.audio_maxi_title)
        subtitle = ViewCompat.requireViewById(this, R.id.audio_maxi_subtitle)
        seekBar = ViewCompat.requireViewById(this, R.id.audio_maxi_seek_bar)
        timeRemaining = ViewCompat.requireViewById(this, R.id.audio_maxi_time_remaining)
        previousButton = ViewCompat.requireViewById(this, R.id.audio_maxi_previous)
        skipBackButton = ViewCompat.requireViewById(this, R.id.audio_maxi_skip_back)
        playPauseButton = ViewCompat.requireViewById(this, R.id.audio_maxi_play_pause)
        skipForwardButton = ViewCompat.requireViewById(this, R.id.audio_maxi_skip_forward)
        nextButton = ViewCompat.requireViewById(this, R.id.audio_maxi_next)
        clearQueueButton = ViewCompat.requireViewById(this, R.id.audio_maxi_clear_queue)
        // The adapter reports only positions; this hands them to the companion, which maps them to
        // queue ids.
        queueAdapter.onItemSelected = { position -> onQueueItemSelected(queueAdapter, this, position) }
        ViewCompat.requireViewById<RecyclerView>(this, R.id.audio_maxi_queue).adapter = queueAdapter
    }

    fun render(model: AudioPlayerView.AudioPlayerModel) {
        title.text = model.maximizedStateTitle
        // Empty parts are dropped, so no dangling dash appears: ("A", "") gives "A", while ("A",
        // "B") gives "A – B".
        subtitle.text = listOf(model.maximizedStateSubtitle.yearAndIssue, model.maximizedStateSubtitle.lIxNumber)
            .filter { it.isNotEmpty() }.joinToString(" – ")
        timeRemaining.text = model.timeRemaining
        // The max is set before the progress because SeekBar clamps progress to the current max. A
        // missing duration or position becomes 0; both are seconds.
        seekBar.max = model.duration ?: 0
        seekBar.progress = model.position ?: 0
        previousButton.isEnabled = model.canSkipToPreviousItem
        nextButton.isEnabled = model.canSkipToNextItem
        AudioPlayerView.setPlayPauseButton(playPauseButton, model.playerState)
        // The list is diffed with queueItemDiff, so only the changed rows are rebound.
        queueAdapter.submitList(model.queueItems)
    }

    companion object {
        /**
         * Built once on first access and shared by every view.
         */
        private val queueItemDiff by lazy(::lazyInit)

        /** Queue items are the same entry when their queue ids match. */
        @JvmStatic
        fun lazyInit(): DiffUtil.ItemCallback<AudioPlayerView.AudioQueueItemModel> =
            object : DiffUtil.ItemCallback<AudioPlayerView.AudioQueueItemModel>() {
                // Entries are identified by queue id, so the same media queued twice counts as two
                // entries.
                override fun areItemsTheSame(
                    oldItem: AudioPlayerView.AudioQueueItemModel,
                    newItem: AudioPlayerView.AudioQueueItemModel
                ) = oldItem.queueId == newItem.queueId

                // Contents are compared by data-class equality over every field, so any changed
                // field rebinds the row.
                override fun areContentsTheSame(
                    oldItem: AudioPlayerView.AudioQueueItemModel,
                    newItem: AudioPlayerView.AudioQueueItemModel
                ) = oldItem == newItem
            }

        /** Plays the queue entry at [position] of [adapter]; a null position (no longer in the list) is ignored. */
        @JvmStatic
        fun onQueueItemSelected(adapter: AudioQueueAdapter, view: AudioMaxiPlayerView, position: Int?) {
            // The position is looked up in the adapter's list as it stands at the time of the tap.
            if (position != null) view.onQueueItemClicked(adapter.currentList[position].queueId)
        }
    }
}
