/*
 * Wraps an IssueIdentifier; equality compares the identifiers.
 */
package se.synenia.prenly.domain.model

data class IssueMetaData(val identifier: IssueIdentifier)
