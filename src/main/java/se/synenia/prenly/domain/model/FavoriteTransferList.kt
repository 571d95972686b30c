/*
 * Wraps a list of title ids; equality compares the lists.
 */
package se.synenia.prenly.domain.model

data class FavoriteTransferList(val titleIds: List<Int>)
