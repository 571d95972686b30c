/*
 * Wraps the bundle_token string of a response; the field has no default, so JSON without it fails
 * to decode.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BundleResponse(
    @SerialName("bundle_token")
    val bundleToken: String,
)
