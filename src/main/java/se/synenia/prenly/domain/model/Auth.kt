package se.synenia.prenly.domain.model

/**
 * The login module the app config selects.
 */
sealed interface Auth
