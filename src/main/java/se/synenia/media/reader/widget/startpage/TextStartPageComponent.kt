/*
 * Shows a text part: the header goes through setHeaderText, so it is hidden when empty, and a body
 * TextView is added under it. Each colour is applied only when parseColor accepts it; otherwise
 * the default stays.
 */
package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.widget.TextView
import se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams

/** A header and a body text, in the part's colours. */
class TextStartPageComponent(context: Context, params: TextStartPageComponentParams) : StartPageComponentWithHeader(context) {
    init {
        setHeaderText(params.header)
        val body = TextView(context).apply { text = params.body }
        addView(body)
        parseColor(params.backgroundColor)?.let(::setBackgroundColor)
        parseColor(params.textColorHeader)?.let(headerView::setTextColor)
        parseColor(params.textColorBody)?.let(body::setTextColor)
    }
}
