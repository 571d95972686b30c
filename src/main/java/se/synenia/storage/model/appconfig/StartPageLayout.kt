package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable
import se.synenia.storage.model.startpage.StartPagePart

/**
 * parts keeps its null entries, so encoding writes the list back as it was read.
 */
@Serializable
data class StartPageLayout(
    val type: String?,
    val parts: List<StartPagePart?>,
) {
    /**
     * The parts without the null entries a stored list may hold. No backing field, so it is not
     * part of the JSON.
     */
    val cleanedParts: List<StartPagePart>
        get() = parts.filterNotNull()
}
