/*
 * Stores the list of statistics modules, each decoded by its "type".
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable

@Serializable
data class Statistics(
    val modules: List<StatisticsModule>,
)
