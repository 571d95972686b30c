package se.synenia.media.reader.screens.replicaoverview.state

/** The part the overview shows (label: its name, null when the issue names no parts) and whether parts come before and after it. */
class BookmarkNavigatorState(
    @JvmField val label: String?,
    @JvmField val hasNext: Boolean,
    @JvmField val hasPrevious: Boolean,
) {
    /**
     * Only a missing label counts as empty; hasNext and hasPrevious play no part.
     */
    fun isEmpty(): Boolean = label == null
}
