package se.synenia.prenly.domain.consentmanagement

/**
 * The features each consent purpose covers.
 */
data class FeatureByPurpose(
    val necessary: List<Cmp.Feature>,
    val functional: List<Cmp.Feature>,
    val analytical: List<Cmp.Feature>,
    val marketing: List<Cmp.Feature>,
)
