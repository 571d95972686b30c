package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * What a consent manager reports of the user's choices: which manager ([reportedType]), the
 * consent per purpose and per service by their ids, per app purpose, and the stored IAB TC string.
 */
data class ConsentManagementReport(
    val reportedType: String,
    val purposesDisclosureReport: Map<String, Boolean?>,
    val servicesDisclosureReport: Map<String, Boolean?>,
    val purposesReport: Map<Cmp.Purpose, Boolean>,
    val storedTcString: String?,
)
