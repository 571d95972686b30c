/*
 * Names an issue by title id and issue id; java.io.Serializable lets it be put into a Bundle or
 * Intent.
 */
package se.synenia.prenly.domain.model

data class IssueIdentifier(val titleId: Int, val issueId: String?) : java.io.Serializable
