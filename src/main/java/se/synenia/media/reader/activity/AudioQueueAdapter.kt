package se.synenia.media.reader.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.audio.AudioPlayerView

/** The audio queue: tap an entry to play it, or remove it. */
class AudioQueueAdapter(diff: DiffUtil.ItemCallback<AudioPlayerView.AudioQueueItemModel>) :
    ListAdapter<AudioPlayerView.AudioQueueItemModel, AudioQueueAdapter.ViewHolder>(diff) {

    /** Called with the adapter position of the tapped entry, null when it has left the list. */
    var onItemSelected: (Int?) -> Unit = {}

    /** Called with the queue id of the entry to remove. */
    var onItemRemoved: (Long) -> Unit = {}

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, R.id.audio_queue_item_title)
        val subtitle: TextView = ViewCompat.requireViewById(view, R.id.audio_queue_item_subtitle)
        val removeButton: View = ViewCompat.requireViewById(view, R.id.audio_queue_item_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_audio_queue, parent, false))
        // This listener is set once per holder, so it reads the position at tap time instead of
        // keeping one from creation. During a layout change the position is NO_POSITION and null
        // is passed.
        holder.itemView.setOnClickListener {
            onItemSelected(holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION })
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // This listener is reset on every bind because it captures the bound item's queueId.
        // Otherwise a recycled holder would remove the entry it showed before.
        holder.removeButton.setOnClickListener { onItemRemoved(item.queueId) }
    }
}
