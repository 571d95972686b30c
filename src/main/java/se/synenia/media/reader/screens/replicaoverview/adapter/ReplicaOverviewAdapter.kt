/*
 * Shows a list of OverviewItem in cells that all share one layout: a row of images above a text
 * label. Every bind clears and refills the cell for the item's kind, since any cell can be
 * recycled for any kind. New lists pass through setItems, which swaps them in on the main thread
 * and rebinds everything. A tap goes to whichever listener its setter last stored; with none set,
 * it does nothing.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.replica.interstitials.InterstitialAdViewModel
import se.synenia.media.reader.replica.screens.ReplicaPagerAdapter
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.utils.ViewUtils
import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The replica overview's grid: spread thumbnails (the selected one marked), insert issues that open and close, and
 * interstitial ads.
 */
class ReplicaOverviewAdapter(private val interstitialAdViewModel: InterstitialAdViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called from an insert cell's tap: hideIssues when the insert is shown expanded, showIssues
     * when it is collapsed.
     */
    interface IssueHandlerListener {
        fun hideIssues(identifier: IssueIdentifier)

        fun showIssues(identifier: IssueIdentifier)
    }

    /** Receives a tapped spread: its issue, its index in the issue and its first page number. */
    fun interface PageClickListener {
        fun onPageClicked(issueIdentifier: IssueIdentifier, spreadId: Int, pageId: Int)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var items: List<OverviewItem> = emptyList()
    private var issueHandlerListener: IssueHandlerListener? = null
    private var pageClickListener: PageClickListener? = null
    private var interstitialAdClickListener: ((InterstitialAdItem) -> Unit)? = null

    /** The lists may come on any thread (the overview samples them on a computation thread); they are shown on the main one. */
    fun setItems(items: List<OverviewItem>) {
        // Posting delays the swap to a later loop pass, even from the main thread;
        // notifyDataSetChanged then rebinds every visible cell with no diffing.
        mainHandler.post {
            this.items = items
            notifyDataSetChanged()
        }
    }

    /**
     * Null for a position outside the current list.
     */
    fun getItemAt(position: Int): OverviewItem? = items.getOrNull(position)

    fun setIssueHandlerListener(listener: IssueHandlerListener) {
        issueHandlerListener = listener
    }

    fun setPageClickListener(listener: PageClickListener) {
        pageClickListener = listener
    }

    fun setInterstitialAdClickListener(listener: (InterstitialAdItem) -> Unit) {
        interstitialAdClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * viewType is ignored: one cell layout serves spreads, inserts and ads.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Child 0 holds the images and child 1 the label; onBindViewHolder reads them by these
            // indexes.
            addView(LinearLayout(parent.context).apply { gravity = Gravity.CENTER })
            addView(TextView(parent.context).apply { gravity = Gravity.CENTER })
        }
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as LinearLayout
        val images = cell.getChildAt(0) as LinearLayout
        val label = cell.getChildAt(1) as TextView
        // A recycled cell may still hold the previous item's images or ad.
        images.removeAllViews()
        val item = items[position]
        // Set on every bind so a recycled cell loses an earlier item's highlight.
        cell.setBackgroundColor(if (item.isSelected) cell.context.getColor(R.color.replica_selected) else Color.TRANSPARENT)
        when (item) {
            is OverviewItem.Spread -> {
                item.spread.pages.forEach { page ->
                    val image = ImageView(cell.context).apply { adjustViewBounds = true }
                    // Each page gets an 80dp by 112dp slot, since 80 * 7 / 5 = 112 in integer
                    // arithmetic.
                    images.addView(image, ViewUtils.dpToPx(THUMB_WIDTH_DP), ViewUtils.dpToPx(THUMB_WIDTH_DP * 7 / 5))
                    ReplicaPagerAdapter.showPageImage(image, item.issueIdentifier, page.imageMedia)
                }
                label.text = item.spread.getPageRangeString()
                cell.setOnClickListener {
                    // Spreads of an expanded insert carry the insert's identifier, so a tap on one
                    // opens a page of that issue.
                    pageClickListener?.onPageClicked(item.issueIdentifier, item.spreadIndex, item.spread.firstPageNumber)
                }
            }
            is OverviewItem.Insert -> {
                val cover = ImageView(cell.context)
                images.addView(cover, ViewUtils.dpToPx(THUMB_WIDTH_DP), ViewUtils.dpToPx(THUMB_WIDTH_DP * 7 / 5))
                ReplicaPagerAdapter.showPageImage(cover, item.insertIssue.issueIdentifier, item.insertIssue.thumbnail)
                label.text = cell.context.getString(
                    if (item.expanded) R.string.replica_insert_hide else R.string.replica_insert_show,
                    item.insertIssue.id,
                )
                cell.setOnClickListener {
                    val listener = issueHandlerListener ?: return@setOnClickListener
                    // The label and the action follow item.expanded as it was at bind time; the
                    // cell changes only after a new list arrives.
                    if (item.expanded) listener.hideIssues(item.insertIssue.issueIdentifier) else listener.showIssues(item.insertIssue.issueIdentifier)
                }
            }
            is OverviewItem.Interstitial -> {
                val ad = mapInterstitialAdItem(item.item)
                interstitialAdViewModel.showAd(images, ad)
                label.text = ad.name
                // The listener gets the whole InterstitialAdItem, not only the ad.
                cell.setOnClickListener { interstitialAdClickListener?.invoke(item.item) }
            }
        }
    }

    companion object {
        private const val THUMB_WIDTH_DP = 80

        /**
         * Just returns the item's ad; JvmStatic lets Java call it without the Companion reference.
         */
        @JvmStatic
        fun mapInterstitialAdItem(item: InterstitialAdItem): InterstitialAd = item.ad
    }
}
