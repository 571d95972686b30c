/*
 * Wraps a list of IssueInfo items; equality compares the lists.
 */
package se.synenia.prenly.domain.model

data class IssueCollectionResult(val issues: List<IssueInfo>)
