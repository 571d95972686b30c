/*
 * Holds the Sourcepoint consent manager's settings; each Cmp.Purpose maps to a list of ids, so one
 * purpose can cover several.
 */
package se.synenia.prenly.domain.consentmanagement

data class SourcepointCmp(
    val featureByPurpose: FeatureByPurpose?,
    val versionHash: String?,
    val config: Config,
) : Cmp {
    data class Config(
        val accountId: Int,
        val propertyId: Int,
        val propertyName: String?,
        val privacyManagerId: String?,
        val purposeIds: Map<Cmp.Purpose, List<String>>,
    )
}
