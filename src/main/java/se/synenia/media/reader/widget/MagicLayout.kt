package se.synenia.media.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The layer of a replica page that holds its box views. */
class MagicLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
