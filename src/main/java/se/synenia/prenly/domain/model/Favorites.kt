/*
 * Holds the favourite titles as a list of title ids.
 */
package se.synenia.prenly.domain.model

data class Favorites(val titleIds: List<Int>)
