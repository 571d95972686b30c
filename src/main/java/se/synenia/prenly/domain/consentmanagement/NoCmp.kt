package se.synenia.prenly.domain.consentmanagement

/**
 * No consent manager is used.
 */
data class NoCmp(
    val featureByPurpose: FeatureByPurpose? = null,
    val versionHash: String? = null,
) : Cmp
