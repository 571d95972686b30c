/*
 * Models a statistics module decoded from app configuration JSON, tagged "pulse" under the "type"
 * key, carrying optional client settings.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("pulse")
@JsonClassDiscriminator("type")
data class PulseStatisticsModule(
    val config: Config?,
) : StatisticsModule {
    /**
     * This getter has no backing field, so it is not written to or read from JSON.
     */
    override val type: String
        get() = StatisticsModuleType.PULSE.id

    /**
     * client_id has no default, so decoding fails if it is absent.
     */
    @Serializable
    data class Config(
        @SerialName("client_id")
        val clientId: String,
        @SerialName("common_subscription_name")
        val subscriptionName: String?,
        @SerialName("consent_purposes_mapping")
        val consentPurposeMapping: ConsentPurposeMapping?,
    )

    /**
     * Each category list is required, and its JSON key is the property name unchanged.
     */
    @Serializable
    data class ConsentPurposeMapping(
        val analytics: List<String>,
        val marketing: List<String>,
        val advertisement: List<String>,
        val personalization: List<String>,
    )
}
