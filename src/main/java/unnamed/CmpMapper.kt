/*
 * Builds the domain consent model from either the stored config or the API config. Each purpose's
 * list of feature ids becomes a list of Cmp.Feature in the same order, and maps keyed by feature
 * id are rekeyed by Cmp.Feature.
 */
package unnamed

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.FeatureByPurpose
import se.synenia.prenlyapi.api.model.appconfig.FeatureByPurpose as FeatureByPurposeTO
import se.synenia.storage.model.appconfig.FeatureByPurpose as StoredFeatureByPurpose

/** Consent-manager parts of a stored or fetched config -> domain. */
object CmpMapper {
    /**
     * This takes the stored form. The four purpose lists map one for one, so an empty list stays
     * empty.
     */
    @JvmStatic
    fun toFeatureByPurpose(featureByPurpose: StoredFeatureByPurpose): FeatureByPurpose = FeatureByPurpose(
        featureByPurpose.necessary.map(Cmp::Feature),
        featureByPurpose.functional.map(Cmp::Feature),
        featureByPurpose.analytical.map(Cmp::Feature),
        featureByPurpose.marketing.map(Cmp::Feature),
    )

    /**
     * This does the same mapping for the API form. The two overloads differ only in their
     * parameter type.
     */
    @JvmStatic
    fun toFeatureByPurpose(featureByPurpose: FeatureByPurposeTO): FeatureByPurpose = FeatureByPurpose(
        featureByPurpose.necessary.map(Cmp::Feature),
        featureByPurpose.functional.map(Cmp::Feature),
        featureByPurpose.analytical.map(Cmp::Feature),
        featureByPurpose.marketing.map(Cmp::Feature),
    )

    /** Vendor or service ids keyed by feature id -> keyed by feature. */
    @JvmStatic
    fun toIdsByFeature(idsByFeature: Map<String, List<String>>): Map<Cmp.Feature, List<String>> =
        idsByFeature.mapKeys { Cmp.Feature(it.key) }
}
