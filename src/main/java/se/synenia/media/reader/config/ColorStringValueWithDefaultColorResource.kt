package se.synenia.media.reader.config

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A colour from the app configuration ("#rrggbb" or "#aarrggbb"), or the colour resource when the
 * configuration names none or one that does not parse.
 */
class ColorStringValueWithDefaultColorResource(
    val colorString: String?,
    @ColorRes val defaultColorResource: Int,
) {
    /**
     * Trimmed first, so " #ff0000 " parses. Color.parseColor also takes names such as "red". A
     * null or unparseable string falls back to the resource.
     */
    fun resolveColor(context: Context): Int =
        colorString?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() }
            ?: ContextCompat.getColor(context, defaultColorResource)
}

/** The top bar colour from the configuration, defaulting to the app's top bar colour. */
fun String?.topBarColorWithDefault(): ColorStringValueWithDefaultColorResource =
    ColorStringValueWithDefaultColorResource(this, se.synenia.media.reader.R.color.top_bar_default_color)
