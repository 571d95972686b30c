/*
 * An Auth option whose nullable config holds an API environment and public and server OAuth2
 * client ids.
 */
package se.synenia.prenly.domain.model

data class Spid(
    val enabled: Boolean,
    val showLogin: Boolean,
    val config: Config?,
) : Auth {
    data class Config(val apiEnvironment: String?, val oauth2: Oauth2)

    data class Oauth2(val publicClientId: String?, val serverClientId: String?)
}
