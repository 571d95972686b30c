/*
 * The part decoded for type "single_issue", holding nullable single-issue params.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("single_issue")
data class StartPagePartSingleIssue(
    val params: SingleIssueStartPageComponentParams?,
) : StartPagePart
