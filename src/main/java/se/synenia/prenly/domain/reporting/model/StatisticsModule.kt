package se.synenia.prenly.domain.reporting.model

/**
 * A statistics service the app config turns on.
 */
sealed interface StatisticsModule
