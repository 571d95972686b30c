/*
 * Decodes a banner's destination from API JSON. Jackson reads the "type" key and picks the
 * matching subclass. For app, issue and link targets it binds the "data" object into that
 * subclass's nested Data class. The empty and login targets carry no fields.
 */
package se.synenia.prenlyapi.api.model.startpage.banner

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Where a banner leads, told apart by "type"; an unknown type reads as BannerTargetEmpty. The
 * issue, link and app targets require their data.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = BannerTargetEmpty::class)
@JsonSubTypes(
    JsonSubTypes.Type(BannerTargetApp::class, name = "app"),
    JsonSubTypes.Type(BannerTargetEmpty::class, name = "empty"),
    JsonSubTypes.Type(BannerTargetIssue::class, name = "issue"),
    JsonSubTypes.Type(BannerTargetLink::class, name = "link"),
    JsonSubTypes.Type(BannerTargetLogin::class, name = "login"),
)
/**
 * Sealed, so the set of subclasses is closed for a when over targets.
 */
sealed class BannerTarget

/**
 * App target; its data holds one app id, which may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerTargetApp(@JvmField @JsonProperty("data") val data: Data) : BannerTarget() {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data(@JvmField @JsonProperty("app_id") val appId: String?)
}

/**
 * Not a data class and has no fields, so two instances compare by identity and are never equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BannerTargetEmpty : BannerTarget()

/**
 * Issue target; its data names a title and an issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerTargetIssue(@JvmField @JsonProperty("data") val data: Data) : BannerTarget() {
    /**
     * title is an Int id while issue is a String; either may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data(
        @JvmField @JsonProperty("title") val title: Int?,
        @JvmField @JsonProperty("issue") val issue: String?,
    )
}

/**
 * Link target; its data holds a URL that may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerTargetLink(@JvmField @JsonProperty("data") val data: Data) : BannerTarget() {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Data(@JvmField @JsonProperty("url") val url: String?)
}

/**
 * Login target, carrying no data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BannerTargetLogin : BannerTarget()
