/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): parameters, purposes and value types. */
package io.didomi.sdk

import android.text.Spanned
import io.didomi.sdk.consent.model.ConsentChoices
import io.didomi.sdk.view.mobile.DidomiToggle
import java.util.Date

class DidomiInitializeParameters @JvmOverloads constructor(
    val apiKey: String,
    val noticeId: String? = null,
    val providerId: String? = null,
    val remoteConfigUrl: String? = null,
    val shouldLoadRemoteConfig: Boolean = true,
    val languageCode: String? = null,
    val countryCode: String? = null,
)

/** A purpose of the notice; [name] follows the selected language. */
data class Purpose(val id: String, val names: Map<String, String>, val isEssential: Boolean) {
    var name: String = names.values.firstOrNull() ?: id
}

interface UserAuthParams {
    val id: String
}

/** A user status set from id lists; a null list leaves that side empty. */
class UserStatusUpdate(
    val enabledConsentPurposeIds: Set<String>?,
    val disabledConsentPurposeIds: Set<String>?,
    val enabledLIPurposeIds: Set<String>?,
    val disabledLIPurposeIds: Set<String>?,
    val enabledConsentVendorIds: Set<String>?,
    val disabledConsentVendorIds: Set<String>?,
    val enabledLIVendorIds: Set<String>?,
    val disabledLIVendorIds: Set<String>?,
    val shouldSendAPIEvents: Boolean,
    val source: String,
)

/** What a sync would send; there is no server here, so it is built and not sent. */
data class SyncRequest(
    val apiKey: String,
    val lastSync: Date?,
    val androidPackage: String,
    val userAgent: String,
    val sdkVersion: String,
    val organizationUserId: String?,
    val advertisingIdentifier: String?,
    val appInstanceId: String,
    val userName: String,
    val createdAt: Date?,
    val updatedAt: Date?,
    val enabledConsentPurposes: ConsentChoices,
    val enabledLegitimatePurposes: ConsentChoices,
    val enabledConsentVendors: ConsentChoices,
    val enabledLegitimateVendors: ConsentChoices,
    val consentString: String,
    val consentSource: String?,
)

/** The stored choices as purposes and vendors, with their dates. */
class ConsentToken(
    val enabledPurposes: Map<String, Purpose>,
    val disabledPurposes: Map<String, Purpose>,
    val enabledLegitimatePurposes: Map<String, Purpose>,
    val disabledLegitimatePurposes: Map<String, Purpose>,
    val enabledVendors: Map<String, Vendor>,
    val disabledVendors: Map<String, Vendor>,
    val enabledLegitimateVendors: Map<String, Vendor>,
    val disabledLegitimateVendors: Map<String, Vendor>,
    val created: Date?,
    val updated: Date?,
    val lastSyncDate: Date?,
    val lastSyncedUserId: String?,
)

enum class DeviceType { ConnectedTv, Mobile }

enum class NavigationTarget { Vendors, SensitivePersonalInfo, None }

enum class LanguageUpdateResult { InvalidCode, NotEnabled, Success }

enum class TextTransformation { NONE }

data class AccessibilityInfo @JvmOverloads constructor(
    val title: String,
    val description: String,
    val stateDescription: String? = null,
)

/** Texts of one screen; outdated once another language is selected. */
open class LocalizedTexts(private val languagesHelper: LanguagesHelper) {
    private val language = languagesHelper.f()

    fun getLanguagesHelper(): LanguagesHelper = languagesHelper

    fun isOutdated(): Boolean = languagesHelper.f() != language
}

/** A row of the vendors list. */
sealed class VendorItem {
    class Header(
        val title: String,
        val description: Spanned?,
        val userInformationButton: AccessibilityInfo,
        val userInformationTitle: String,
    ) : VendorItem()

    class Bulk(
        val title: String,
        val accessibilityTitle: String?,
        val actions: List<String>,
        val stateLabels: List<String>,
        val subtitle: String?,
        val canToggle: Boolean,
        val state: DidomiToggle.State,
    ) : VendorItem()

    class VendorEntry(
        val vendor: Vendor,
        val displayName: CharSequence,
        val nameText: String,
        val detailsLabel: String?,
        val actions: List<String>,
        val stateLabels: List<String>,
        val bulkActionAvailable: Boolean,
        val canToggle: Boolean,
        val position: Int,
        val state: DidomiToggle.State?,
        val allVendorsConfigured: Boolean,
        val consentFlagEnabled: Boolean,
    ) : VendorItem()
}

/** The notice's configuration from the data file, in the shape the preferences screens read it. */
class AppConfiguration(private val apiKey: String, private val app: App, private val preferences: Preferences) {
    fun g(): String = apiKey

    fun getApp(): App = app

    fun getPreferences(): Preferences = preferences

    class App(
        private val vendorsConfig: VendorsConfig,
        private val tcfEnabled: Boolean,
        val consentRequired: Boolean,
        val consentFlag: Boolean,
        val themeColor: String,
    ) {
        fun getVendorsConfig(): VendorsConfig = vendorsConfig

        fun getTcfEnabled(): Boolean = tcfEnabled
    }

    class VendorsConfig(private val iabEnabled: Boolean?) {
        fun getIabEnabled(): Boolean? = iabEnabled
    }

    class Preferences(private val content: Content) {
        fun getContent(): Content = content
    }

    class Content(
        private val vendorsText: Map<String, String>?,
        private val vendorsSubText: Map<String, String>?,
        private val saveButtonLabel: Map<String, String>?,
    ) {
        fun getVendorsText(): Map<String, String>? = vendorsText

        fun getVendorsSubText(): Map<String, String>? = vendorsSubText

        fun getSaveButtonLabel(): Map<String, String>? = saveButtonLabel
    }
}
