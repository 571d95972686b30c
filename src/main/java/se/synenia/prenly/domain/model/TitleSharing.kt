/*
 * Flags for article and spread sharing; both default to false, so a missing key turns that sharing
 * off.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitleSharing(
    @SerialName("article_sharing_enabled") val articleSharingEnabled: Boolean = false,
    @SerialName("spread_sharing_enabled") val spreadSharingEnabled: Boolean = false,
)
