/*
 * Holds one spread of replica pages, parsed from snake_case JSON fields and also storable as a
 * Java Serializable. The page range text and the left and right page lookups come from
 * firstPageNumber, lastPageNumber and the pages list. The lookups index pages only below
 * numberOfPages, so they never read past the list.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReplicaSpread(
    val part: String? = null,
    val id: Int = 0,
    @SerialName(value = "num_pages")
    val pageCount: Int = 0,
    @SerialName(value = "first_page_no")
    val firstPageNumber: Int = 0,
    @SerialName(value = "last_page_no")
    val lastPageNumber: Int = 0,
    @SerialName(value = "part_slug")
    val partSlug: String? = null,
    val pages: List<ReplicaPage> = listOf()
) : java.io.Serializable {

    override fun toString(): String {
        return if (firstPageNumber == lastPageNumber) {
            "ReplicaSpread $firstPageNumber"
        } else {
            "ReplicaSpread $firstPageNumber-$lastPageNumber"
        }
    }

    /**
     * Returns null instead of throwing when the position is outside the pages list.
     */
    fun getPageByPosition(position: Int) = if (position in pages.indices) pages[position] else null

    fun getPageRangeString(): String {
        return if (firstPageNumber == lastPageNumber) {
            "$firstPageNumber"
        } else {
            "$firstPageNumber-$lastPageNumber"
        }
    }

    /**
     * Uses the smaller of the declared count and the real list size, so pageCount 2 with one
     * parsed page gives 1.
     */
    val numberOfPages get() = minOf(pageCount, pages.size)

    // An even first page number means the spread starts with a left-hand page
    val leftPage: ReplicaPage? get() =
        if (numberOfPages > 0 && firstPageNumber % 2 == 0)
            pages[0]
        else null

    val leftPageImageMedia: Media? get() = leftPage?.imageMedia

    val rightPage: ReplicaPage? get() {
        if (numberOfPages == 0) return null
        // First page 4 puts the right page at index 1, and first page 5 puts it at index 0.
        val index = if (firstPageNumber % 2 == 0) 1 else 0
        return if (index < numberOfPages) pages[index] else null
    }

    val rightPageImageMedia: Media? get() = rightPage?.imageMedia

    fun containsPage(page: ReplicaPage) = pages.contains(page)

    fun indexOf(page: ReplicaPage) = pages.indexOf(page)
}
