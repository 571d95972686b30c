/*
 * An Auth option with enabled and show-login flags and a nullable config holding an external
 * logout URL and OAuth2 endpoint, client id and scope.
 */
package se.synenia.prenly.domain.model

data class OAuth2AuthorizationCode(
    val enabled: Boolean,
    val showLogin: Boolean,
    val config: Config?,
) : Auth {
    data class Config(val externalLogoutUrl: String?, val oauth2: Oauth2)

    data class Oauth2(val authorizationEndpoint: String?, val clientId: String?, val scope: String?)
}
