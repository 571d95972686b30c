package se.synenia.media.reader.titlemanager.model

/** The title the user picked as theirs, or none. */
sealed class UserTitleSelection {
    data class SelectedTitle(@JvmField val titleId: Int) : UserTitleSelection()

    /**
     * Not an object: every NotSelected equals every other, so compare with equals, never with ===.
     */
    class NotSelected : UserTitleSelection() {
        override fun equals(other: Any?) = other is NotSelected
        override fun hashCode() = 0
        override fun toString() = "NotSelected"
    }
}
