package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stands for a statistics module whose "type" this app does not know; it carries no data.
 */
@Serializable
@SerialName("unknown")
object UnknownStatisticsModule : StatisticsModule {
    /**
     * A getter with no backing field, so encoding writes only the "unknown" discriminator.
     */
    override val type: String
        get() = StatisticsModuleType.UNKNOWN.id
}
