/*
 * Decodes the user profile; no field has a default, so every key must be present, and only
 * customer_number and marketing_cloud_subscriber_key may be null.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    @SerialName("user_id") val userId: String,
    @SerialName("customer_number") val customerNumber: String?,
    @SerialName("email") val email: String,
    @SerialName("telephone") val telephone: String,
    @SerialName("firstname") val firstname: String,
    @SerialName("surname") val surname: String,
    @SerialName("marketing_cloud_subscriber_key") val marketingCloudSubscriberKey: String?,
)
