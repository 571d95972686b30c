/*
 * Stores the Sourcepoint consent manager setup, chosen when the cmp "type" is "sourcepoint". It
 * holds the feature map, the version hash, and the account, property and privacy-manager settings.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("sourcepoint")
data class SourcepointCmp(
    @SerialName("feature_by_purpose")
    val featureByPurpose: FeatureByPurpose,
    @SerialName("version_hash")
    val versionHash: String?,
    val config: Config,
) : CmpStorageModel {
    /**
     * accountId and propertyId are non-null Ints; the property name and privacy manager id may be
     * null.
     */
    @Serializable
    data class Config(
        @SerialName("account_id")
        val accountId: Int,
        @SerialName("property_id")
        val propertyId: Int,
        @SerialName("property_name")
        val propertyName: String?,
        @SerialName("privacy_manager_id")
        val privacyManagerId: String?,
        @SerialName("purpose_ids")
        val purposeIds: PurposeIds,
    ) {
        /**
         * Unlike the single nullable id per purpose in DidomiCmp, each purpose here holds a
         * non-null list of ids.
         */
        @Serializable
        data class PurposeIds(
            val functional: List<String>,
            val analytical: List<String>,
            val marketing: List<String>,
        )
    }
}
