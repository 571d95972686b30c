/*
 * Holds the Usercentrics consent manager's settings: an optional settings id and the service ids
 * for each feature.
 */
package se.synenia.prenly.domain.consentmanagement

data class UsercentricsCmp(
    val featureByPurpose: FeatureByPurpose?,
    val versionHash: String?,
    val config: Config,
) : Cmp {
    data class Config(
        val settingsId: String?,
        val serviceIdsByFeature: Map<Cmp.Feature, List<String>>,
    )
}
