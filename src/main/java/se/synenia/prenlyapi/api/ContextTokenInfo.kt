/*
 * Holds an API URL with a flag that defaults to disabled.
 */
package se.synenia.prenlyapi.api

data class ContextTokenInfo(
    val isEnabled: Boolean = false,
    val apiUrl: String
)
