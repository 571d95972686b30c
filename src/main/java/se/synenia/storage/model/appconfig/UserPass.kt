/*
 * Stores the auth module chosen when "type" is "user_pass"; it holds only enabled and show-login
 * flags.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("user_pass")
data class UserPass(
    val enabled: Boolean,
    @SerialName("show_login")
    val showLogin: Boolean,
) : Auth
