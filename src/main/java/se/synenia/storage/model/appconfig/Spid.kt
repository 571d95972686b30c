/*
 * Stores the auth module chosen when "type" is "spid", with enabled and show-login flags and an
 * optional config.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("spid")
data class Spid(
    val enabled: Boolean,
    @SerialName("show_login")
    val showLogin: Boolean,
    val config: Config?,
) : Auth {
    /**
     * Pairs an optional API environment name with non-null oauth2 settings.
     */
    @Serializable
    data class Config(
        @SerialName("api_environment")
        val apiEnvironment: String?,
        val oauth2: Oauth2,
    )

    /**
     * The public and server client ids, each nullable.
     */
    @Serializable
    data class Oauth2(
        @SerialName("public_client_id")
        val publicClientId: String?,
        @SerialName("server_client_id")
        val serverClientId: String?,
    )
}
