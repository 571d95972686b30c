package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A clickable area on a replica page, in page-relative coordinates; a box with a url is a link. */
@Serializable
data class ReplicaPageBoxTO(
    @SerialName("left") val left: Double = 0.0,
    @SerialName("top") val top: Double = 0.0,
    @SerialName("width") val width: Double = 0.0,
    @SerialName("height") val height: Double = 0.0,
    @SerialName("kind") val kind: Kind? = null,
    @SerialName("url") val url: String? = null,
    @SerialName("article_id") val articleId: Int = 0,
    @SerialName("sub_article_id") val subArticleId: Int? = null,
    @SerialName("public_ref") val publicRef: String? = null,
) : java.io.Serializable {

    /**
     * Only "article" and "url" decode as a kind. Any other string fails decoding unless the Json
     * setup coerces unknown enum values.
     */
    @Serializable
    enum class Kind {
        @SerialName("article") ARTICLE,
        @SerialName("url") URL
    }
}
