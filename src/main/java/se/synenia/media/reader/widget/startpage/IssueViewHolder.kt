package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.prenly.domain.model.IssueInfo

/**
 * One issue as a cover over its name. The cover is fetched from the server's media on a background
 * thread, kept as pendingCover and set on the main thread (applyDeferredUpdate), which then tells the
 * listener. Until then the cover shows a plain placeholder colour. A tap opens the issue; a long
 * press on a downloaded one asks the start page to remove its download (StartPageAskRemoveIssueEvent).
 */
class IssueViewHolder(
    context: Context,
    val issue: IssueInfo,
    coverWidthPx: Int,
    private val listener: OnThumbnailSetListener?,
) {
    fun interface OnThumbnailSetListener {
        fun onThumbnailSet(issueViewHolder: IssueViewHolder)
    }

    val cover = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundColor(PLACEHOLDER_COLOR)
        layoutParams = LinearLayout.LayoutParams(coverWidthPx, coverWidthPx * 4 / 3)
    }
    val nameView = TextView(context).apply {
        text = issue.name
        gravity = Gravity.CENTER_HORIZONTAL
        maxLines = 2
    }
    val itemView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(cover)
        addView(nameView, LinearLayout.LayoutParams(coverWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT))
        setOnClickListener { IssueDownloadService.open(issue) }
        setOnLongClickListener {
            // The app's record of the issue: a download since this cover was shown counts.
            val known = IssueInfoCache.get(issue.identifier) ?: issue
            val downloaded = known.downloadedDate != null
            if (downloaded) EventBus.getDefault().post(StartPageAskRemoveIssueEvent(known))
            downloaded
        }
    }

    @Volatile
    private var pendingCover: Bitmap? = null

    var hasThumbnail = false
        private set

    /** Fetches the cover unless it is already shown; an issue without a thumbnail keeps the placeholder. */
    fun loadThumbnail() {
        val thumbnail = issue.thumbnail ?: return
        if (hasThumbnail) return
        ThumbnailLoader.load(ThumbnailLoader.mediaUrl(issue.titleId, thumbnail)) { bitmap ->
            if (bitmap != null) {
                pendingCover = bitmap
                mainHandler.post(ViewActionRunnable(this, 1))
            }
        }
    }

    companion object {
        private const val PLACEHOLDER_COLOR = 0xFFDDDDDD.toInt()
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun applyDeferredUpdate(holder: IssueViewHolder) {
            val bitmap = holder.pendingCover ?: return
            holder.pendingCover = null
            holder.cover.setImageBitmap(bitmap)
            holder.hasThumbnail = true
            holder.listener?.onThumbnailSet(holder)
        }
    }
}
