/*
 * Helpers for boxes placed on a replica page: converting transfer objects into domain boxes,
 * inflating overlay views for content and search boxes, mapping percentage coordinates to page
 * rectangles, and building a layered thumbnail with one layer per search hit. Box positions and
 * sizes are percentages of the page throughout, so each helper scales them by the target width and
 * height. URL scheme checks decide which URL boxes get a view.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import se.synenia.media.reader.R
import se.synenia.media.reader.widget.MagicLayout
import se.synenia.prenly.domain.model.ReplicaPageBoxTO
import se.synenia.prenly.domain.model.archive.ReplicaPageBox
import se.synenia.prenly.domain.model.archive.ReplicaPageBoxType

/**
 * Any string starting with "http" passes, which also covers "https"; null gives false.
 */
fun isUrlValidForBrowser(url: String?): Boolean {
    return url?.startsWith("http") ?: false
}

fun searchBoxThumbnailDrawable(
    context: Context,
    hitBoxList: List<ReplicaPageBox>,
    width: Int,
    height: Int
): LayerDrawable {

    // One layer is made per hit box in list order, so each layer index equals the box index that
    // setHitBoxSize uses to inset it.
    val drawableList = hitBoxList.map { hitBox ->
        val drawableRes = if (hitBox.type is ReplicaPageBoxType.SearchWord) {
            R.drawable.hitbox_thumbnail
        } else {
            R.drawable.hitbox_thumbnail
        }
        ContextCompat.getDrawable(context, drawableRes)
    }.toTypedArray()

    return LayerDrawable(drawableList).also {
        it.setHitBoxSize(width, height, hitBoxList)
    }
}

/**
 * Insets every layer so it covers only its own box within a drawable of the given width and
 * height.
 */
private fun LayerDrawable.setHitBoxSize(
    width: Int,
    height: Int,
    hitBoxList: List<ReplicaPageBox>
) {
    hitBoxList.forEachIndexed { position, hitBox ->
        setHitBoxSize(position, width, height, hitBox)
    }
}

private fun LayerDrawable.setHitBoxSize(
    position: Int,
    width: Int,
    height: Int,
    hitBox: ReplicaPageBox
) {
    val borderThickness = ViewUtils.dpToPx(1)

    // Box coordinates are percentages of the page; each inset leaves room for a one dp border.
    val drawableWidth = width.toDouble()
    val hitBoxWidth = drawableWidth.times(hitBox.width.div(100.0))

    val drawableHeight = height.toDouble()
    val hitBoxHeight = drawableHeight.times(hitBox.height.div(100.0))

    val leftInset = drawableWidth.times(hitBox.left.div(100.0))
    val topInset = drawableHeight.times(hitBox.top.div(100.0))
    // Example: width 200, box left 10 and width 50 give hitBoxWidth 100, leftInset 20 and
    // rightInset 200 - (100 + 20) = 80; subtracting the border then widens the layer past the box
    // on each side.
    val rightInset = (drawableWidth.minus(hitBoxWidth.plus(leftInset))).toInt()
    val bottomInset = (drawableHeight.minus(hitBoxHeight.plus(topInset))).toInt()

    // Insets are clamped to 0..width or 0..height, so a box touching an edge never gets a negative
    // inset from the border subtraction.
    setLayerInset(
        position,
        leftInset.toInt().minus(borderThickness).coerceIn(0, width),
        topInset.toInt().minus(borderThickness).coerceIn(0, height),
        rightInset.minus(borderThickness).coerceIn(0, width),
        bottomInset.minus(borderThickness).coerceIn(0, height),
    )
}

/**
 * Accepts http, https and mailto links; any other scheme and null are rejected.
 */
fun validBoxUrlScheme(url: String?): Boolean {
    return url != null && (url.startsWith("http") || url.startsWith("mailto"))
}

/**
 * Since && binds tighter than ||, boxes are related when both are articles with the same article
 * id, or both are URLs with the same URL; boxes of different types are never related.
 */
fun areBoxesRelated(box1: ReplicaPageBox, box2: ReplicaPageBox): Boolean {
    return box1.type is ReplicaPageBoxType.Article &&
        box2.type is ReplicaPageBoxType.Article &&
        box1.type.articleId == box2.type.articleId ||
        (box1.type is ReplicaPageBoxType.Url && box2.type is ReplicaPageBoxType.Url &&
            box1.type.url == box2.type.url)
}

/**
 * A null list gives an empty list. A null or blank URL makes an article box; otherwise a URL box
 * carrying publicRef, where the !! is covered by the blank check.
 */
fun convertToReplicaPageBoxes(replicaBoxes: List<ReplicaPageBoxTO>?): List<ReplicaPageBox> {
    if (replicaBoxes == null) {
        return emptyList()
    }

    return replicaBoxes.map { replicaPageBoxTO ->
        ReplicaPageBox(
            replicaPageBoxTO.left,
            replicaPageBoxTO.top,
            replicaPageBoxTO.width,
            replicaPageBoxTO.height,
            if (replicaPageBoxTO.url.isNullOrBlank()) {
                ReplicaPageBoxType.Article(replicaPageBoxTO.articleId, replicaPageBoxTO.subArticleId)
            } else {
                ReplicaPageBoxType.Url(replicaPageBoxTO.url!!, replicaPageBoxTO.publicRef)
            },
        )
    }
}

/**
 * Gives null for hidden boxes, for URL boxes whose scheme validBoxUrlScheme rejects, and for any
 * other box type. Views are inflated without attaching, so the caller adds them to the root
 * itself.
 */
fun createContentBoxView(
    context: Context,
    box: ReplicaPageBox,
    rootLayout: MagicLayout
): View? {
    if (!box.isVisible) {
        return null
    }

    val inflater = LayoutInflater.from(context)
    return when (box.type) {
        is ReplicaPageBoxType.Article -> inflater.inflate(
            R.layout.widget_article_box,
            rootLayout,
            false
        )
        is ReplicaPageBoxType.Url -> when {
            validBoxUrlScheme(box.type.url) -> inflater.inflate(
                R.layout.widget_url_box,
                rootLayout,
                false
            )
            else -> null
        }
        else -> null
    }
}

/**
 * Every visible box gets a view; any type other than a search word uses the generic
 * unknown-search-box layout.
 */
fun createSearchBoxView(
    context: Context,
    box: ReplicaPageBox,
    rootLayout: MagicLayout
): View? {
    if (!box.isVisible) {
        return null
    }

    val inflater = LayoutInflater.from(context)

    return inflater.inflate(
        if (box.type is ReplicaPageBoxType.SearchWord)
            R.layout.widget_word_box else R.layout.widget_unknown_search_box,
        rootLayout,
        false
    )
}

/**
 * Percentages become page units: left 10 and width 30 on pageWidth 500 give left 50 and right 200.
 */
fun ReplicaPageBox.getRectF(pageWidth: Double, pageHeight: Double): RectF? {
    val replicaBoxLeft = (this.left * 0.01 * pageWidth).toFloat()
    val replicaBoxTop = (this.top * 0.01 * pageHeight).toFloat()
    val replicaBoxRight = ((this.left + this.width) * 0.01 * pageWidth).toFloat()
    val replicaBoxBottom = ((this.top + this.height) * 0.01 * pageHeight).toFloat()
    return RectF(replicaBoxLeft, replicaBoxTop, replicaBoxRight, replicaBoxBottom)
}

/**
 * A null receiver gives an empty list instead of null.
 */
fun List<ReplicaPageBox>?.getUrlBoxes(): List<ReplicaPageBox> {
    return this?.filter { it.type is ReplicaPageBoxType.Url } ?: emptyList()
}
