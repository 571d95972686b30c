package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Also the fallback for an unknown auth "type", so both flags default to false when absent.
 */
@Serializable
@SerialName("none")
data class NoAuthModule(
    val enabled: Boolean = false,
    @SerialName("show_login")
    val showLogin: Boolean = false,
) : Auth
