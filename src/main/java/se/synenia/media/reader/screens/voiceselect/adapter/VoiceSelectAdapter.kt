/*
 * Shows a mixed list of header rows and voice rows, choosing each row's layout by item type, and
 * publishes the name of a tapped voice. setItems replaces the whole list and redraws every row. An
 * item that is neither a header nor a voice gets a voice row with nothing bound to it.
 */
package se.synenia.media.reader.screens.voiceselect.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.media.reader.screens.voiceselect.adapter.model.HeaderDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject

/** The header and the voices; a tapped voice's name goes out on [voiceClickedStream]. */
class VoiceSelectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val clicks = PublishSubject.create<String>()
    private var items: List<VoiceSelectDisplayObject> = emptyList()

    @JvmField
    val voiceClickedStream: Observable<String> = clicks

    fun setItems(items: List<VoiceSelectDisplayObject>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Anything that is not a header gets the voice layout.
     */
    override fun getItemViewType(position: Int) = if (items[position] is HeaderDisplayObject) HEADER else VOICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HEADER) android.R.layout.simple_list_item_1 else android.R.layout.simple_list_item_single_choice
        // An anonymous holder is enough, because binding reads the row from itemView and casts it
        // to the view its layout inflates.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is HeaderDisplayObject -> (holder.itemView as TextView).text = item.text
            is VoiceDisplayObject -> (holder.itemView as CheckedTextView).run {
                text = item.name
                isChecked = item.isSelected
                // Emits the name, not the row, so the receiver decides the selection; the check
                // mark changes only when new items arrive.
                setOnClickListener { clicks.onNext(item.name) }
            }
        }
    }

    private companion object {
        const val HEADER = 0
        const val VOICE = 1
    }
}
