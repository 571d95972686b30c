package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Type "issue". data is required, so a stored issue target without it fails to decode.
 */
@Serializable
@SerialName("issue")
data class BannerTargetIssue(
    val data: BannerTargetIssueData,
) : BannerTarget

/**
 * title is -1 when the domain target had no data.
 */
@Serializable
data class BannerTargetIssueData(
    val title: Int,
    val issue: String?,
)
