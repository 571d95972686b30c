/*
 * Stores one flag saying whether the title page is enabled.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable

@Serializable
data class TitlePage(
    val enabled: Boolean,
)
