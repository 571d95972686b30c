/*
 * Holds the title ids returned by a favorites transfer.
 */
package se.synenia.prenly.domain.model

data class TransferredFavorites(val titleIds: List<Int>)
