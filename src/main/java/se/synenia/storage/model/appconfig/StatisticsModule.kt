package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Stored statistics module, told apart by its "type" field. An unknown type decodes as
 * UnknownStatisticsModule through the default registered in storageJson.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface StatisticsModule {
    /**
     * Holds the same string as the JSON discriminator, that is, a StatisticsModuleType id.
     */
    val type: String
}
