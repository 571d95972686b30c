/*
 * Collects the configured statistics modules in one list.
 */
package se.synenia.prenly.domain.reporting.model

data class Statistics(val modules: List<StatisticsModule>)
