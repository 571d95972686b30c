/*
 * A start-page layout: a nullable type name and its ordered list of parts.
 */
package se.synenia.prenly.domain.model

import se.synenia.prenly.domain.model.startpage.StartPagePart

data class StartPageLayout(val type: String?, val parts: List<StartPagePart>)
