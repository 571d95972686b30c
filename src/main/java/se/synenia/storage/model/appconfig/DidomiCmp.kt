/*
 * Stores the Didomi consent manager setup, chosen when the cmp "type" is "didomi". It holds the
 * feature map, an optional version hash, and the Didomi keys and ids.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("didomi")
data class DidomiCmp(
    @SerialName("feature_by_purpose")
    val featureByPurpose: FeatureByPurpose,
    @SerialName("version_hash")
    val versionHash: String?,
    val config: Config,
) : CmpStorageModel {
    /**
     * vendorIdsByFeature maps each String key to a list of vendor ids; this map and purposeIds are
     * non-nullable.
     */
    @Serializable
    data class Config(
        @SerialName("api_key")
        val apiKey: String?,
        @SerialName("notice_id")
        val noticeId: String?,
        @SerialName("purpose_ids")
        val purposeIds: PurposeIds,
        @SerialName("vendor_ids_by_feature")
        val vendorIdsByFeature: Map<String, List<String>>,
    ) {
        /**
         * One Didomi purpose id per consent purpose; a purpose without an id is null.
         */
        @Serializable
        data class PurposeIds(
            val functional: String?,
            val analytical: String?,
            val marketing: String?,
        )
    }
}
