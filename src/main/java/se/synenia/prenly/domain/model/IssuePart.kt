package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IssuePart(
    @SerialName("id") val partId: Int = 0,
) : java.io.Serializable
