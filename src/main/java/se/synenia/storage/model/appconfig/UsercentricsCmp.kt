/*
 * Stores the Usercentrics consent manager setup, chosen when the cmp "type" is "usercentrics". It
 * holds the feature map, the version hash, a settings id and lists of service ids keyed by String.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("usercentrics")
data class UsercentricsCmp(
    @SerialName("feature_by_purpose")
    val featureByPurpose: FeatureByPurpose,
    @SerialName("version_hash")
    val versionHash: String?,
    val config: Config,
) : CmpStorageModel {
    @Serializable
    data class Config(
        @SerialName("settings_id")
        val settingsId: String?,
        @SerialName("service_ids_by_feature")
        val serviceIdsByFeature: Map<String, List<String>>,
    )
}
