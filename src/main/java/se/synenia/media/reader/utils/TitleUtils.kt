package se.synenia.media.reader.utils

import se.synenia.prenly.domain.model.Title

object TitleUtils {
    /** Sorts in place by the backend's sort order, then by name. */
    @JvmStatic
    fun sortTitles(titles: MutableList<Title>) {
        // Stable sort; a null name sorts as "", so it comes first among titles with the same sort
        // order.
        titles.sortWith(compareBy<Title> { it.sortOrder }.thenBy { it.name.orEmpty() })
    }
}
