/*
 * The part decoded for type "latest_issue_header"; its params use the LatestIssueParams model and
 * may be null.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.prenly.domain.model.LatestIssueParams

@Serializable
@SerialName("latest_issue_header")
data class StartPagePartLatestIssueHeader(
    val params: LatestIssueParams?,
) : StartPagePart
