/*
 * Models the consent manager configuration as a sealed hierarchy selected by the type tag. Each
 * vendor subtype has the same outer shape: a required FeatureByPurpose that maps consent purposes
 * to app features, an optional version hash, and a required vendor-specific Config. Only NoCmp
 * carries nothing. A when over CmpTO can cover its five subclasses exhaustively.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * The consent manager, told apart by "type"; an unknown type fails the configuration.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(PrenlyCmp::class, name = "prenly"),
    JsonSubTypes.Type(DidomiCmp::class, name = "didomi"),
    JsonSubTypes.Type(SourcepointCmp::class, name = "sourcepoint"),
    JsonSubTypes.Type(UsercentricsCmp::class, name = "usercentrics"),
    JsonSubTypes.Type(NoCmp::class, name = "none"),
)
sealed class CmpTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class PrenlyCmp(
    @JsonProperty("feature_by_purpose") val featureByPurpose: FeatureByPurpose,
    @JsonProperty("version_hash") val versionHash: String?,
    @JsonProperty("config") val config: Config,
) : CmpTO() {
    /**
     * consentExpiresIn and fullyRejectedConsentExpiresIn are separate values, so a fully rejected
     * consent can expire on its own schedule. Both are required Ints.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("texts") val texts: PrenlyCmpTexts,
        @JsonProperty("consent_expires_in") val consentExpiresIn: Int,
        @JsonProperty("fully_rejected_consent_expires_in") val fullyRejectedConsentExpiresIn: Int,
    ) {
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class PrenlyCmpTexts(
            @JsonProperty("introduction") val introduction: PrenlyCmpTextComponent,
            @JsonProperty("custom_settings") val customSettings: PrenlyCmpTextComponent,
            @JsonProperty("purposes") val purposes: List<PrenlyPurposesTO>,
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class PrenlyCmpTextComponent(
            @JsonProperty("heading") val heading: String?,
            @JsonProperty("description_html") val descriptionHtml: String?,
        )

        /**
         * Each purpose entry is identified by its required id; the heading and the HTML
         * description may be null.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class PrenlyPurposesTO(
            @JsonProperty("id") val id: String,
            @JsonProperty("heading") val heading: String?,
            @JsonProperty("description_html") val descriptionHtml: String?,
        )
    }
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class DidomiCmp(
    @JsonProperty("feature_by_purpose") val featureByPurpose: FeatureByPurpose,
    @JsonProperty("version_hash") val versionHash: String?,
    @JsonProperty("config") val config: Config,
) : CmpTO() {
    /**
     * apiKey is the one required string here. vendorIdsByFeature maps each feature key to a list
     * of vendor ids and must be present, even when it is empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("api_key") val apiKey: String,
        @JsonProperty("notice_id") val noticeId: String?,
        @JsonProperty("purpose_ids") val purposeIds: PurposeIds,
        @JsonProperty("vendor_ids_by_feature") val vendorIdsByFeature: Map<String, List<String>>,
    )

    /**
     * Here each purpose is a single id string, unlike SourcepointCmp, where each purpose maps to a
     * list of ids.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class PurposeIds(
        @JsonProperty("functional") val functional: String?,
        @JsonProperty("analytical") val analytical: String?,
        @JsonProperty("marketing") val marketing: String?,
    )
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class SourcepointCmp(
    @JsonProperty("feature_by_purpose") val featureByPurpose: FeatureByPurpose,
    @JsonProperty("version_hash") val versionHash: String?,
    @JsonProperty("config") val config: Config,
) : CmpTO() {
    /**
     * accountId and propertyId are required numbers. The purposeIds block is required, but its
     * lists are optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("account_id") val accountId: Int,
        @JsonProperty("property_id") val propertyId: Int,
        @JsonProperty("property_name") val propertyName: String?,
        @JsonProperty("privacy_manager_id") val privacyManagerId: String?,
        @JsonProperty("purpose_ids") val purposeIds: PurposeIds,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class PurposeIds(
        @JsonProperty("functional") val functional: List<String>?,
        @JsonProperty("analytical") val analytical: List<String>?,
        @JsonProperty("marketing") val marketing: List<String>?,
    )
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class UsercentricsCmp(
    @JsonProperty("feature_by_purpose") val featureByPurpose: FeatureByPurpose,
    @JsonProperty("version_hash") val versionHash: String?,
    @JsonProperty("config") val config: Config,
) : CmpTO() {
    /**
     * settingsId may be null, but serviceIdsByFeature, which maps feature keys to lists of service
     * ids, is required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Config(
        @JsonProperty("settings_id") val settingsId: String?,
        @JsonProperty("service_ids_by_feature") val serviceIdsByFeature: Map<String, List<String>>,
    )
}

/**
 * NoCmp has no fields and is a plain class, so it keeps identity equality. Two NoCmp instances are
 * never equal, so code should test for it with is rather than ==.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class NoCmp : CmpTO()
