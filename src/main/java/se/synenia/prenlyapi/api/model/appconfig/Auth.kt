/*
 * Models the login module of the configuration as a sealed hierarchy. Jackson reads the type tag
 * on the parent, picks the matching subclass and then fills that subclass from the rest of the
 * object. Because the hierarchy is sealed, a when over Auth can cover all four subclasses without
 * an else branch. Every subclass carries the enabled and showLogin flags.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * The login module, told apart by "type"; an unknown type fails the configuration.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(OAuth2AuthorizationCode::class, name = "oauth2_authorization_code"),
    JsonSubTypes.Type(Spid::class, name = "spid"),
    JsonSubTypes.Type(UserPass::class, name = "user_pass"),
    JsonSubTypes.Type(NoAuthModule::class, name = "none"),
)
sealed class Auth

@JsonIgnoreProperties(ignoreUnknown = true)
data class OAuth2AuthorizationCode(
    @JsonProperty("enabled") val enabled: Boolean,
    @JsonProperty("show_login") val showLogin: Boolean,
    @JsonProperty("config") val config: Config?,
) : Auth() {
    /**
     * Only the two OAuth2-based variants carry a config. When config is present its oauth2 block
     * is required, while each endpoint string inside it may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("external_logout_url") val externalLogoutUrl: String?,
        @JsonProperty("oauth2") val oauth2: Oauth2,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Oauth2(
        @JsonProperty("authorization_endpoint") val authorizationEndpoint: String?,
        @JsonProperty("client_id") val clientId: String?,
        @JsonProperty("scope") val scope: String?,
    )
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class Spid(
    @JsonProperty("enabled") val enabled: Boolean,
    @JsonProperty("show_login") val showLogin: Boolean,
    @JsonProperty("config") val config: Config?,
) : Auth() {
    /**
     * Unlike the OAuth2 authorization code variant, this config names an API environment and
     * splits the client id into a public id and a server id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("api_environment") val apiEnvironment: String?,
        @JsonProperty("oauth2") val oauth2: Oauth2,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Oauth2(
        @JsonProperty("public_client_id") val publicClientId: String?,
        @JsonProperty("server_client_id") val serverClientId: String?,
    )
}

/**
 * UserPass and NoAuthModule carry only the enabled and showLogin flags; any other keys in their
 * objects are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UserPass(
    @JsonProperty("enabled") val enabled: Boolean,
    @JsonProperty("show_login") val showLogin: Boolean,
) : Auth()

@JsonIgnoreProperties(ignoreUnknown = true)
data class NoAuthModule(
    @JsonProperty("enabled") val enabled: Boolean,
    @JsonProperty("show_login") val showLogin: Boolean,
) : Auth()
