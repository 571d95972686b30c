/*
 * Binds the replica reader's items into one full-size FrameLayout per holder, rebuilding the
 * content on every bind. Pages and spreads go through pageView, which lays the page image and its
 * tappable boxes into a MagicLayout. After each resize, the MagicLayout is scaled to the page's
 * aspect ratio and the boxes are placed by pixel margins. Images come from showPageImage, from the
 * downloaded issue when present and otherwise loaded asynchronously. A tag guard keeps a reused
 * view from showing a late image. Article taps go to the callback given by the screen;
 * interstitials are handed to InterstitialAdViewModel.
 */
package se.synenia.media.reader.replica.screens

import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.math.min
import se.synenia.media.reader.replica.interstitials.InterstitialAdViewModel
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.convertToReplicaPageBoxes
import se.synenia.media.reader.utils.createContentBoxView
import se.synenia.media.reader.utils.getRectF
import se.synenia.media.reader.widget.MagicLayout
import se.synenia.media.reader.widget.startpage.ThumbnailLoader
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media
import se.synenia.prenly.domain.model.ReplicaPage
import se.synenia.prenly.domain.model.archive.ReplicaPageBoxType

/**
 * The replica reader's pages: one view per item, a page with its article boxes over it, a spread's two pages side by
 * side, an attachment's insert issue covers, an interstitial's ad.
 */
class ReplicaPagerAdapter(
    private val interstitialAdViewModel: InterstitialAdViewModel,
    private val onArticleClicked: (issueId: IssueIdentifier, articleId: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared by list equality, so an equal list (data class items) skips the refresh, and any
     * change rebinds every item.
     */
    var items: List<ReplicaItem> = emptyList()
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun getItemCount(): Int = items.size

    /**
     * There is one view type: every holder starts as an empty, full-size FrameLayout, and the
     * content is built in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            },
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val root = holder.itemView as FrameLayout
        // Holders are reused, so the previous item's views are dropped before the new ones are
        // built.
        root.removeAllViews()
        when (val item = items[position]) {
            is ReplicaPageItem -> root.addView(pageView(root, item.issueId, item.page))
            is ReplicaSpreadItem -> root.addView(
                LinearLayout(root.context).apply {
                    // A width of 0 with weight 1 makes both halves equal. A missing page still
                    // takes its half as an empty frame.
                    addView(pageView(this, item.issueId, item.spread.leftPage), LinearLayout.LayoutParams(0, MATCH, 1f))
                    addView(pageView(this, item.issueId, item.spread.rightPage), LinearLayout.LayoutParams(0, MATCH, 1f))
                },
            )
            is ReplicaAttachmentItem -> root.addView(
                LinearLayout(root.context).apply {
                    gravity = Gravity.CENTER
                    // Each insert issue gets an equal column with its cover above its id; an empty
                    // list leaves an empty row.
                    item.insertIssues.forEach { insert ->
                        val cover = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                        val image = ImageView(context).apply { adjustViewBounds = true }
                        cover.addView(image, LinearLayout.LayoutParams(MATCH, 0, 1f))
                        cover.addView(TextView(context).apply { text = insert.id; gravity = Gravity.CENTER })
                        showPageImage(image, insert.issueIdentifier, insert.thumbnail)
                        addView(cover, LinearLayout.LayoutParams(0, MATCH, 1f))
                    }
                },
            )
            is InterstitialItem -> item.ad.interstitialAds.firstOrNull()?.let { interstitialAdViewModel.showAd(root, it) }
        }
    }

    /** The page at its own aspect ratio, as large as fits, with its article and link boxes over it. */
    private fun pageView(parent: ViewGroup, issueId: IssueIdentifier, page: ReplicaPage?): View {
        val frame = FrameLayout(parent.context)
        // Without a page, only an empty frame is shown.
        if (page == null) return frame
        val magic = MagicLayout(parent.context)
        // FIT_XY stretches the image to the MagicLayout, whose size is set to the page's aspect
        // ratio below.
        val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.FIT_XY }
        magic.addView(image, MATCH, MATCH)
        showPageImage(image, issueId, page.imageMedia)
        // Boxes for which no view can be made are dropped. Each box is kept paired with its view
        // so the resize step can place it.
        val boxes = convertToReplicaPageBoxes(page.boxes).mapNotNull { box ->
            createContentBoxView(parent.context, box, magic)?.let { view -> box to view }
        }
        boxes.forEach { (box, view) ->
            val type = box.type
            // Only article boxes react to taps; the other boxes are shown without a handler.
            if (type is ReplicaPageBoxType.Article) view.setOnClickListener { onArticleClicked(issueId, type.articleId) }
            magic.addView(view)
        }
        frame.addView(magic, FrameLayout.LayoutParams(MATCH, MATCH, Gravity.CENTER))
        // Work is done only when the frame's size actually changes. On the first layout the old
        // bounds are all 0, so any non-empty size passes.
        frame.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return@addOnLayoutChangeListener
            // Guards the divisions below against a page with no size.
            if (page.width <= 0 || page.height <= 0) return@addOnLayoutChangeListener
            // The smaller ratio makes the whole page fit. A 1080 by 1920 frame and a 540 by 800
            // page give scale 2, so the page is 1080 by 1600, centered.
            val scale = min((right - left) / page.width, (bottom - top) / page.height)
            val width = (page.width * scale).toInt()
            val height = (page.height * scale).toInt()
            // Posted so that the new layout params are applied after the current layout pass, not
            // while it runs.
            magic.post {
                magic.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
                boxes.forEach { (box, view) ->
                    val rect = box.getRectF(width.toDouble(), height.toDouble()) ?: return@forEach
                    // Each box is placed by its size and its left and top margins inside the
                    // scaled page.
                    view.layoutParams = FrameLayout.LayoutParams(rect.width().toInt(), rect.height().toInt()).apply {
                        leftMargin = rect.left.toInt()
                        topMargin = rect.top.toInt()
                    }
                }
            }
        }
        return frame
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT

        /** The initializer ServiceFactory hands out for the lazy value this class holds. */
        @JvmStatic
        fun lazyInit(): Any = Any()

        /** Shows the image: the downloaded file when the issue is on the device, else from the content server. */
        @JvmStatic
        fun showPageImage(view: ImageView, issueId: IssueIdentifier, media: Media?) {
            // With no media the image stays as it is.
            media ?: return
            // The tag records which media the view now waits for. The async callback below sets
            // its bitmap only if the tag still matches, so a reused view gets no stale image.
            view.tag = media.id
            val file = File(RepositoryStorageUtilsProvider.issueMediaDir(issueId), "media/${media.id}")
            if (file.exists()) {
                // Decoded on the calling thread. If the file can't be decoded, decodeFile returns
                // null and the image is cleared.
                view.setImageBitmap(BitmapFactory.decodeFile(file.path))
            } else {
                // The callback's bitmap is posted to the view so that it is set on the UI thread.
                ThumbnailLoader.load(ThumbnailLoader.mediaUrl(issueId.titleId, media)) { bitmap ->
                    view.post { if (view.tag == media.id) view.setImageBitmap(bitmap) }
                }
            }
        }
    }
}
