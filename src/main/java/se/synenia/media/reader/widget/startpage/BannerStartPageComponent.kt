package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import se.synenia.prenly.domain.model.startpage.banner.BannerParams
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLink

/**
 * An image from the banner's first source (its alt text as content description); a link target
 * opens the link in the browser.
 */
class BannerStartPageComponent(context: Context, params: BannerParams) : LinearLayout(context), StartPageComponent {
    private val image = ImageView(context).apply {
        adjustViewBounds = true
        contentDescription = params.altText
    }
    private var loaded = false
    private val source = params.images.firstOrNull()?.source

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val url = (params.target as? BannerTargetLink)?.data?.url
        if (url != null) {
            setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
        reloadThumbnailsIfNeeded()
    }

    override fun reloadThumbnailsIfNeeded() {
        val source = source ?: return
        if (loaded) return
        ThumbnailLoader.load(source) { bitmap ->
            if (bitmap != null) mainHandler.post { image.setImageBitmap(bitmap); loaded = true }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
