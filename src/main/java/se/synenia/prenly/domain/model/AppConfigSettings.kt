/*
 * Settings from the app config; accountDeleteUrl may be null.
 */
package se.synenia.prenly.domain.model

data class AppConfigSettings(val accountDeleteUrl: String?)
