/*
 * Shows the picker's titles as single-choice rows and turns row taps into DisplayTitle events on
 * titleClickFlow. The check mark comes only from each item's isSelected, so it changes when a new
 * list is set, not when a row is tapped.
 */
package se.synenia.media.reader.screens.usertitlepicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerViewModel.DisplayTitle

/** One checkable row per title; the user's current title is checked. Clicks go to titleClickFlow. */
class TitleAdapter : RecyclerView.Adapter<TitleAdapter.TitleViewHolder>() {
    private val clicks = PublishSubject.create<DisplayTitle>()
    private var items: List<DisplayTitle> = emptyList()

    /**
     * This is the subject itself. Each tap reaches all current subscribers, and taps made before
     * anyone subscribes are lost.
     */
    @JvmField
    val titleClickFlow: Observable<DisplayTitle> = clicks

    fun setItems(titles: List<DisplayTitle>) {
        items = titles
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TitleViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView,
    )

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        val title = items[position]
        holder.view.text = title.name
        holder.view.isChecked = title.isSelected
        // The listener is set again on each bind, so a recycled row reports the title it now
        // shows.
        holder.view.setOnClickListener { clicks.onNext(title) }
    }

    class TitleViewHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)
}
