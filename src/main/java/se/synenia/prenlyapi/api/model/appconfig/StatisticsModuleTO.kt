/*
 * Models statistics services as a sealed hierarchy chosen by the type tag. pulse is the only known
 * type, and any other tag falls back to UnknownStatisticsModule instead of failing, so a
 * configuration can list services the app does not use.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * A statistics service, told apart by "type"; a type the app doesn't know reads as
 * UnknownStatisticsModule.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = UnknownStatisticsModule::class)
@JsonSubTypes(JsonSubTypes.Type(PulseStatisticsModule::class, name = "pulse"))
sealed class StatisticsModuleTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class PulseStatisticsModule(@JsonProperty("config") val config: Config?) : StatisticsModuleTO() {
    /**
     * clientId is required once config is present. The JSON keys common_subscription_name and
     * consent_purposes_mapping fill subscriptionName and consentPurposeMapping.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("client_id") val clientId: String,
        @JsonProperty("common_subscription_name") val subscriptionName: String?,
        @JsonProperty("consent_purposes_mapping") val consentPurposeMapping: ConsentPurposeMapping?,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ConsentPurposeMapping(
        @JsonProperty("analytics") val analytics: List<String>,
        @JsonProperty("marketing") val marketing: List<String>,
        @JsonProperty("advertisement") val advertisement: List<String>,
        @JsonProperty("personalization") val personalization: List<String>,
    )
}

/**
 * Has no fields and keeps plain identity equality, so recognise it with is rather than ==.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnknownStatisticsModule : StatisticsModuleTO()
