/*
 * Turns domain consent data back into the stored shape by reducing each Cmp.Feature to its id,
 * undoing what CmpMapper builds.
 */
package unnamed

import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.FeatureByPurpose
import se.synenia.storage.model.appconfig.FeatureByPurpose as StoredFeatureByPurpose

/** Consent-manager parts of the domain config -> storage. */
object CmpMappers {
    /**
     * A null domain value gives null, so a config without consent data stores none.
     */
    @JvmStatic
    fun toFeatureByPurpose(featureByPurpose: FeatureByPurpose?): StoredFeatureByPurpose? =
        featureByPurpose?.let {
            StoredFeatureByPurpose(
                it.necessary.map(Cmp.Feature::id),
                it.functional.map(Cmp.Feature::id),
                it.analytical.map(Cmp.Feature::id),
                it.marketing.map(Cmp.Feature::id),
            )
        }

    /**
     * A LinkedHashMap keeps the source map's entry order. If two features share an id, the later
     * entry wins.
     */
    @JvmStatic
    fun toStorageMap(idsByFeature: Map<Cmp.Feature, List<String>>): LinkedHashMap<String, List<String>> =
        idsByFeature.entries.associateTo(LinkedHashMap()) { it.key.id to it.value }
}
