/*
 * Holds the Didomi consent manager's settings: an API key, an optional notice id, and vendor ids
 * by purpose and by feature.
 */
package se.synenia.prenly.domain.consentmanagement

data class DidomiCmp(
    val featureByPurpose: FeatureByPurpose?,
    val versionHash: String?,
    val config: Config,
) : Cmp {
    data class Config(
        val apiKey: String,
        val noticeId: String?,
        val purposeIds: Map<Cmp.Purpose, String>,
        val vendorIdsByFeature: Map<Cmp.Feature, List<String>>,
    )
}
