/*
 * A banner target decoded for type "issue", whose data names a title by number and an issue by
 * string id, either possibly null.
 */
package se.synenia.prenly.domain.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("issue")
data class BannerTargetIssue(
    @JvmField val data: BannerTargetIssueData?,
) : BannerTarget

@Serializable
data class BannerTargetIssueData(
    val title: Int?,
    val issue: String?,
)
