package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IssuePart(
    @SerialName("id") val partId: Int = 0,
    /** The articles and replica spreads the part links to, in reading order. */
    @SerialName("article_ids") val articleIds: List<Int> = emptyList(),
    @SerialName("spread_ids") val spreadIds: List<Int> = emptyList(),
) : java.io.Serializable {
    /**
     * True when the part links to neither an article nor a spread.
     */
    fun hasNoValidIdLinks(): Boolean = articleIds.isEmpty() && spreadIds.isEmpty()

    /** -1 when the part links to no article. */
    fun getFirstArticleId(): Int = articleIds.firstOrNull() ?: -1

    /**
     * -1 when the part links to no spread, as with getFirstArticleId.
     */
    fun getFirstSpreadId(): Int = spreadIds.firstOrNull() ?: -1
}
