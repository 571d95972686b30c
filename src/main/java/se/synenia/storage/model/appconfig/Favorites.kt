/*
 * Serializable app-config flag read from key titles_enabled; false when that key is missing.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Favorites(
    @SerialName("titles_enabled")
    val titlesEnabled: Boolean = false,
)
