/*
 * Holds one replica page decoded from JSON, with a default for each absent field. The computed
 * properties read the private box and media lists: boxes copies them, articleIds filters that
 * copy, and imageMedia takes the first media entry.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReplicaPage(
    @SerialName("page_no") val pageNumber: Int = 0,
    @SerialName("spread_pos") val spreadPosition: Int = 0,
    @SerialName("width") val width: Double = 0.0,
    @SerialName("height") val height: Double = 0.0,
    @SerialName("media") private val media: List<Media> = emptyList(),

    @SerialName("boxes")
    private val _boxes: List<ReplicaPageBoxTO>? = null,
): java.io.Serializable {
    /**
     * Builds a new ArrayList on each read, so callers can change it without affecting the page;
     * null boxes become an empty list.
     */
    val boxes: List<ReplicaPageBoxTO>
        get() = ArrayList(_boxes ?: emptyList())

    /** The ids of the articles boxed on the page, in box order. */
    val articleIds: List<Int>
        get() = boxes.filter { it.kind == ReplicaPageBoxTO.Kind.ARTICLE }.map { it.articleId }

    /**
     * Null when media is empty.
     */
    val imageMedia: Media?
        get() = if (media.isNotEmpty()) media[0] else null

    override fun toString(): String = "ReplicaPage $pageNumber"
}
