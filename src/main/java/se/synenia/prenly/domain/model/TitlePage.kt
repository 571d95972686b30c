/*
 * Carries only whether the title page is enabled.
 */
package se.synenia.prenly.domain.model

data class TitlePage(val enabled: Boolean)
