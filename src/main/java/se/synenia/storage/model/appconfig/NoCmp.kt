package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Also the fallback for an unknown cmp "type", so both fields default to null when absent.
 */
@Serializable
@SerialName("none")
data class NoCmp(
    @SerialName("feature_by_purpose")
    val featureByPurpose: FeatureByPurpose? = null,
    @SerialName("version_hash")
    val versionHash: String? = null,
) : CmpStorageModel
