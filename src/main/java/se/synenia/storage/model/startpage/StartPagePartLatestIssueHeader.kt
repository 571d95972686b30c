/*
 * A start-page part, serialized under the name "latest_issue_header", that carries optional
 * latest-issue parameters.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.storage.model.appconfig.LatestIssueParams

@Serializable
@SerialName("latest_issue_header")
data class StartPagePartLatestIssueHeader(
    val params: LatestIssueParams?,
) : StartPagePart
