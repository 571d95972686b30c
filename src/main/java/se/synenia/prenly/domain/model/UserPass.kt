/*
 * An Auth option that, like NoAuthModule, carries only enabled and show-login flags.
 */
package se.synenia.prenly.domain.model

data class UserPass(val enabled: Boolean, val showLogin: Boolean) : Auth
