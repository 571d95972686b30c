/*
 * Holds app settings decoded from JSON, where an absent account_delete_url becomes null.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Settings(
    @SerialName("account_delete_url")
    val accountDeleteUrl: String? = null,
)
