package se.synenia.media.reader.utils

import android.graphics.Color

object ColorUtils {
    /** Each RGB channel scaled down by [fraction] (0.15 = 15 % darker); alpha kept. */
    @JvmStatic
    fun darken(color: Int, fraction: Double): Int {
        // Channels are truncated, not rounded: 0.15 on red 201 gives 170 (170.85).
        val factor = 1.0 - fraction
        return Color.argb(
            Color.alpha(color),
            (Color.red(color) * factor).toInt(),
            (Color.green(color) * factor).toInt(),
            (Color.blue(color) * factor).toInt(),
        )
    }
}
