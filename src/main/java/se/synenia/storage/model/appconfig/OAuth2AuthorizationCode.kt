/*
 * Stores the auth module chosen when "type" is "oauth2_authorization_code", with enabled and
 * show-login flags and an optional config.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("oauth2_authorization_code")
data class OAuth2AuthorizationCode(
    val enabled: Boolean,
    @SerialName("show_login")
    val showLogin: Boolean,
    val config: Config?,
) : Auth {
    /**
     * Holds an optional logout URL and non-null oauth2 settings.
     */
    @Serializable
    data class Config(
        @SerialName("external_logout_url")
        val externalLogoutUrl: String?,
        val oauth2: Oauth2,
    )

    /**
     * Endpoint, client id and scope, each nullable.
     */
    @Serializable
    data class Oauth2(
        @SerialName("authorization_endpoint")
        val authorizationEndpoint: String?,
        @SerialName("client_id")
        val clientId: String?,
        val scope: String?,
    )
}
