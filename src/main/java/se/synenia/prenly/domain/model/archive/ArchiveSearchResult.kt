/*
 * Holds the issues an archive search returned.
 */
package se.synenia.prenly.domain.model.archive

import se.synenia.prenly.domain.model.IssueInfo

data class ArchiveSearchResult(val issues: List<IssueInfo>)
