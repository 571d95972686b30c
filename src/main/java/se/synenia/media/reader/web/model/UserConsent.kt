package se.synenia.media.reader.web.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user's consent as the page reads it: the consent manager's type, the app's own purposes
 * (when the manager reports purposes), the IAB TC string and the consent per purpose and service id.
 */
@Serializable
data class UserConsent(
    @SerialName("module_type") val moduleType: String,
    val prenly: PrenlyPurposeGrants?,
    @SerialName("tc_string") val tcString: String?,
    @SerialName("purpose_consents_status") val purposeConsentsStatus: Map<String, Boolean?>,
    @SerialName("service_consents_status") val serviceConsentsStatus: Map<String, Boolean?>,
) : JsBridgeOutData {

    @Serializable
    data class PrenlyPurposeGrants(val functional: Boolean, val analytical: Boolean, val marketing: Boolean)
}
