/*
 * Wraps a single Int offset; equality compares that value.
 */
package se.synenia.prenly.domain.model

data class Duration(val offset: Int)
