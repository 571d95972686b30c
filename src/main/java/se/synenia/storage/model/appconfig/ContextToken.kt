/*
 * Stores an enabled flag and an optional API URL for context tokens.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContextToken(
    val enabled: Boolean,
    @SerialName("api_url")
    val apiUrl: String?,
)
