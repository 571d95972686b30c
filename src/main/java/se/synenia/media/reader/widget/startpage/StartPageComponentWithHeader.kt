package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A start-page part with a header line over its content; the header is hidden while it has no text.
 */
abstract class StartPageComponentWithHeader(context: Context) : LinearLayout(context), StartPageComponent {
    protected val headerView = TextView(context).apply {
        // This keeps the current typeface's family, made bold.
        setTypeface(typeface, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // The header stays hidden until setHeaderText gets a non-empty text.
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        val padding = dp(8)
        setPadding(padding, padding, padding, padding)
        addView(headerView)
    }

    fun setHeaderText(text: String?) {
        headerView.text = text
        headerView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** A "#RRGGBB" colour from the start page definition, or null for a missing or bad one. */
    protected fun parseColor(color: String?): Int? =
        color?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }

    /**
     * The value is truncated: dp(6) at density 1.75 is 10, not 10.5.
     */
    protected fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
