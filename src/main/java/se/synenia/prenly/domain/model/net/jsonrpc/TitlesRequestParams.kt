/*
 * Carries the preferred title id for a titles request.
 */
package se.synenia.prenly.domain.model.net.jsonrpc

data class TitlesRequestParams(val preferredTitleId: Int)
