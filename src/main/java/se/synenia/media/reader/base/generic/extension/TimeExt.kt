package se.synenia.media.reader.base.generic.extension

import java.util.Locale

/** Milliseconds as "mm:ss", e.g. 83_000 gives "01:23"; minutes go past 59 rather than adding hours. */
fun Long.formatMillisShort(): String {
    // Integer division truncates: 83_999 ms still gives "01:23".
    val seconds = this / 1000
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

/** Nanoseconds elapsed since [startNanos] (a System.nanoTime() value), in milliseconds. */
fun nanoDurationMillis(startNanos: Long): Long = (System.nanoTime() - startNanos) / 1_000_000
