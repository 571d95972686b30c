/*
 * Holds whether the context token is enabled, and its optional API URL.
 */
package se.synenia.prenly.domain.model

data class ContextToken(val enabled: Boolean, val apiUrl: String?)
