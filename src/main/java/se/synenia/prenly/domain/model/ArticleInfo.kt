package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArticleInfo(
    @SerialName("id") val id: Int = 0,
    @SerialName("navigatable") private val navigatable: Boolean = true,
) : java.io.Serializable {
    fun isNavigatable() = navigatable
}
