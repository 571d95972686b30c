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

/** The type reported when no consent manager is in use. */
internal const val NO_CMP_REPORTED_TYPE = "no-cmp"

/** Whether no consent manager is in use, so there is no consent to report. */
fun ConsentManagementReport.isNoCmp(): Boolean = reportedType == NO_CMP_REPORTED_TYPE
