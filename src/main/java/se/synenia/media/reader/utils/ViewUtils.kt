package se.synenia.media.reader.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object ViewUtils {
    /**
     * Uses the system display's density, not an activity's: 10 dp at density 2.75 gives 28 px
     * (27.5 rounded).
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    @JvmStatic
    fun pxToDp(px: Int): Float = px / Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun spToPx(sp: Double): Double = sp * Resources.getSystem().displayMetrics.scaledDensity
}
