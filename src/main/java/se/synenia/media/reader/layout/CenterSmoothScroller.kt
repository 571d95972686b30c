package se.synenia.media.reader.layout

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** Scrolls a list until the target item stands in the middle of it. */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * Box 0–1000, view 100–300: 500 − 200 = 300 px, which brings the view to the middle.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
}
