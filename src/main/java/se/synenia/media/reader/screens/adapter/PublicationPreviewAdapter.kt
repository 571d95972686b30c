/*
 * A RecyclerView ListAdapter with two row kinds: headers, bound as plain text, and publication
 * rows, bound by PublicationViewHolder. Lists are diffed with DIFF, so submitting a new list
 * rebinds only the rows whose item changed. Every publication row turns taps into
 * PublicationPreviewActions and hands them to the single onAction callback; the adapter itself
 * never downloads, removes or opens anything.
 */
package se.synenia.media.reader.screens.adapter

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.adapter.items.HeaderArchiveItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewAdapterItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewBrowsableItem
import se.synenia.media.reader.screens.adapter.items.RemovableItem
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider

/**
 * Lists publications (and headers). A tap on a publication opens it; its button downloads it, or
 * removes it once downloaded. Each goes to onAction.
 */
class PublicationPreviewAdapter(
    private val onAction: (PublicationPreviewActions) -> Unit,
) : ListAdapter<PublicationPreviewAdapterItem, RecyclerView.ViewHolder>(DIFF) {

    sealed class PublicationPreviewActions {
        data class OpenIssue(val item: PublicationPreviewBrowsableItem) : PublicationPreviewActions()
        data class DownloadClickAction(val item: PublicationPreviewBrowsableItem) : PublicationPreviewActions()
        data class RemoveClickAction(val item: RemovableItem) : PublicationPreviewActions()
    }

    /**
     * The view type picks the layout in onCreateViewHolder, and any item that is not a header is
     * treated as a publication.
     */
    override fun getItemViewType(position: Int) = if (getItem(position) is HeaderArchiveItem) TYPE_HEADER else TYPE_PUBLICATION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            // Headers need no holder logic, but onBindViewHolder casts the inflated root to
            // TextView, so the root of item_publication_header has to be a TextView.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_publication_header, parent, false)) {}
        } else {
            PublicationViewHolder(inflater.inflate(R.layout.item_publication_preview, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is HeaderArchiveItem -> (holder.itemView as TextView).text = item.text
            is PublicationPreviewBrowsableItem -> (holder as PublicationViewHolder).bind(item)
        }
    }

    private inner class PublicationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ImageView = view.requireViewById<ImageView>(R.id.publication_thumbnail)
        private val name: TextView = view.requireViewById<TextView>(R.id.publication_name)
        private val status: TextView = view.requireViewById<TextView>(R.id.publication_status)
        private val action: Button = view.requireViewById<Button>(R.id.publication_action)

        fun bind(item: PublicationPreviewBrowsableItem) {
            val resources = itemView.resources
            name.text = item.name ?: item.issueIdentifier.issueId
            // The status line shows the first state that matches, in this order: opening, then
            // download percent, then downloaded date, else the publication date or empty text. For
            // example, an item that is both opening and at 40% shows only opening.
            status.text = when {
                item.isOpening -> resources.getString(R.string.publication_opening)
                item.downloadProgress != null -> resources.getString(R.string.publication_downloading, item.downloadProgress)
                item.downloadedDate != null ->
                    resources.getString(R.string.publication_downloaded_on, item.downloadedDate.toLocalDate().toString())
                else -> item.publicationDate?.toString().orEmpty()
            }
            // The thumbnail is shown from the device once downloaded; until then the placeholder.
            val file = item.thumbnail?.let { File(RepositoryStorageUtilsProvider.issueMediaDir(item.issueIdentifier), "media/${it.id}") }
            // With no thumbnail or no file on the device, null is set, which clears any bitmap
            // left over from a recycled row.
            thumbnail.setImageBitmap(file?.takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) })
            // INVISIBLE rather than GONE keeps the button's space while the issue downloads, so
            // the row's layout doesn't shift.
            action.visibility = if (item.downloadProgress == null) View.VISIBLE else View.INVISIBLE
            action.setText(if (item.isDownloaded) R.string.publication_remove else R.string.publication_download)
            // The listeners are set again on every bind, so a recycled holder reports the item it
            // now shows and not an earlier one.
            action.setOnClickListener {
                onAction(
                    if (item.isDownloaded) PublicationPreviewActions.RemoveClickAction(item)
                    else PublicationPreviewActions.DownloadClickAction(item),
                )
            }
            itemView.setOnClickListener { onAction(PublicationPreviewActions.OpenIssue(item)) }
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_PUBLICATION = 1

        val DIFF = object : DiffUtil.ItemCallback<PublicationPreviewAdapterItem>() {
            // Rows count as the same only when both class and itemId agree, so a header and a
            // publication with equal itemId stay distinct.
            override fun areItemsTheSame(a: PublicationPreviewAdapterItem, b: PublicationPreviewAdapterItem) =
                a.javaClass == b.javaClass && a.itemId == b.itemId

            // Contents are compared with equals, which for the data-class items covers every
            // field, for example a new downloadProgress value.
            override fun areContentsTheSame(a: PublicationPreviewAdapterItem, b: PublicationPreviewAdapterItem) = a == b
        }
    }
}
