/*
 * Groups strings under four purpose lists; none has a default, so every key must be present when
 * decoding.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable

@Serializable
data class FeatureByPurpose(
    val necessary: List<String>,
    val functional: List<String>,
    val analytical: List<String>,
    val marketing: List<String>,
) {
}
