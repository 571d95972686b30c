/*
 * An Auth option that carries only its enabled and show-login flags, with no config.
 */
package se.synenia.prenly.domain.model

data class NoAuthModule(val enabled: Boolean, val showLogin: Boolean) : Auth
