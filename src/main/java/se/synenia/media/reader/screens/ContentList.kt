package se.synenia.media.reader.screens

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import se.synenia.media.reader.R

/**
 * The plain list the tab screens show their content in: one labelled row per item, and a status
 * line for loading, empty and error.
 */
class ContentList<T>(context: Context, private val label: (T) -> String) {
    /**
     * These paddings are raw pixels, not density-scaled units.
     */
    val status = TextView(context).apply { setPadding(32, 24, 32, 24) }
    val list = ListView(context)
    val view = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(status, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Height 0 with weight 1 lets the list take whatever height the status line leaves.
        addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }
    private val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
    /**
     * Kept in step with the adapter's rows, so a clicked position maps straight to its item.
     */
    var items: List<T> = emptyList()
        private set

    init {
        list.adapter = adapter
    }

    /** The rows' labels as shown. */
    val labels: List<String> get() = (0 until adapter.count).map { adapter.getItem(it)!! }

    /**
     * Loading and error only show the status line and leave the current rows in place.
     */
    fun showLoading() = showStatus(R.string.tab_list_loading)

    fun showError() = showStatus(R.string.tab_list_error)

    fun showItems(newItems: List<T>) {
        items = newItems
        adapter.clear()
        adapter.addAll(newItems.map(label))
        // An empty list shows the empty-status text. Otherwise the status line is hidden.
        if (newItems.isEmpty()) showStatus(R.string.tab_list_empty) else status.visibility = View.GONE
    }

    /** Redraws the rows, e.g. after an item changed in place. */
    fun refresh() = adapter.notifyDataSetChanged()

    fun setOnItemClick(onClick: (position: Int, item: T) -> Unit) {
        // position indexes items, which showItems keeps in the same order as the rows.
        list.setOnItemClickListener { _, _, position, _ -> onClick(position, items[position]) }
    }

    private fun showStatus(text: Int) {
        status.setText(text)
        status.visibility = View.VISIBLE
    }
}
