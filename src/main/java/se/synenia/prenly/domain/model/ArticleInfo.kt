/*
 * A serializable summary of an article. Every field has a default, so JSON that lacks any of them
 * still decodes, and navigatable is true when absent.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArticleInfo(
    @SerialName("id") val id: Int = 0,
    @SerialName("navigatable") private val navigatable: Boolean = true,
    @SerialName("headline") val headline: String? = null,
    @SerialName("image_data") val imageData: ImageData? = null,
) : java.io.Serializable {
    /**
     * The field is private, so callers can only read it through this method.
     */
    fun isNavigatable() = navigatable

    /** The article's image; [hash] names its thumbnail media. */
    @Serializable
    data class ImageData(@SerialName("hash") val hash: String? = null) : java.io.Serializable
}
