/*
 * Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): the notice's configuration, purposes,
 * vendors and texts from the data file assets/didomi_config.json, and the user's choices kept in SharedPreferences.
 */
package io.didomi.sdk

import android.content.Context
import android.content.SharedPreferences
import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.models.DeviceStorageDisclosures
import io.didomi.sdk.models.UserStatus
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

private fun JSONArray?.objects(): List<JSONObject> = this?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty()

private fun JSONObject.strings(name: String): List<String> =
    optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()

private fun JSONObject?.translations(): Map<String, String>? =
    this?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } }

/** The notice the data file holds; initialize fails for another notice id. */
class ConfigurationRepository(context: Context, parameters: DidomiInitializeParameters) {
    /**
     * The configuration comes only from this packaged file; remoteConfigUrl and
     * shouldLoadRemoteConfig are never read. The SDK itself fetches the notice's configuration
     * from Didomi's servers unless remote configuration is disabled.
     */
    internal val data = JSONObject(context.assets.open(DATA_FILE).bufferedReader().use { it.readText() })

    init {
        require(parameters.noticeId == null || parameters.noticeId == data.getString("notice_id")) {
            "Unknown notice ${parameters.noticeId}"
        }
    }

    private val configuration = data.getJSONObject("app").let { app ->
        val content = data.getJSONObject("preferences")
        AppConfiguration(
            parameters.apiKey,
            AppConfiguration.App(
                AppConfiguration.VendorsConfig(app.optBoolean("iab_enabled")),
                app.optBoolean("tcf_enabled"),
                app.optBoolean("consent_required", true),
                app.optBoolean("consent_flag"),
                app.optString("theme_color", "#000000"),
            ),
            AppConfiguration.Preferences(
                AppConfiguration.Content(
                    content.optJSONObject("vendors_text").translations(),
                    content.optJSONObject("vendors_subtext").translations(),
                    content.optJSONObject("save_button_label").translations(),
                )
            ),
        )
    }

    fun a(): String = SDK_VERSION

    fun b(): AppConfiguration = configuration

    fun getAppConfiguration(): AppConfiguration = configuration

    /** The disclosures come with the data file: nothing to load. */
    fun loadDeviceStorageDisclosures(vendor: Vendor) {}

    companion object {
        const val DATA_FILE = "didomi_config.json"
        const val SDK_VERSION = "local-1"
    }
}

/** Texts by key and language; the selected language starts as asked, else the device's, else the first. */
class LanguagesHelper(configuration: ConfigurationRepository, languageCode: String?) {
    private val texts = configuration.data.getJSONObject("texts").let { o ->
        o.keys().asSequence().associateWith { o.getJSONObject(it).translations()!! }
    }
    private val languages = configuration.data.strings("languages")
    private var selected = listOf(languageCode, Locale.getDefault().language).firstOrNull { it in languages } ?: languages.first()

    fun a(key: String): String = getText(key)

    fun b(key: String): Map<String, String>? = texts[key]

    fun e(code: String): LanguageUpdateResult = when {
        !code.matches(Regex("[a-z]{2}(-[A-Z]{2})?")) -> LanguageUpdateResult.InvalidCode
        code !in languages -> LanguageUpdateResult.NotEnabled
        else -> LanguageUpdateResult.Success.also { selected = code }
    }

    fun f(): String = selected

    fun getText(key: String, replacements: Map<String, String> = emptyMap()): String =
        getTranslation(key, TextTransformation.NONE, replacements)

    /** The text in the selected language, its placeholders replaced; the key itself when there is none. */
    fun getTranslation(
        key: String,
        transformation: TextTransformation = TextTransformation.NONE,
        replacements: Map<String, String> = emptyMap(),
    ): String = replacements.entries.fold(getLocalizedValue(texts[key]).ifEmpty { key }) { text, (from, to) ->
        text.replace(from, to)
    }

    fun getLocalizedValue(values: Map<String, String>?): String = values?.let { it[selected] ?: it.values.firstOrNull() }.orEmpty()

    fun getTranslationOrDefault(values: Map<String, String>?, key: String): String = getLocalizedValue(values).ifEmpty { getText(key) }
}

/** The notice's purposes and vendors. */
class VendorRepository(configuration: ConfigurationRepository) {
    private val purposes = configuration.data.optJSONArray("purposes").objects().associate {
        it.getString("id") to Purpose(it.getString("id"), it.optJSONObject("name").translations().orEmpty(), it.optBoolean("essential"))
    }
    private val vendors = configuration.data.optJSONArray("vendors").objects().associate {
        it.getString("id") to Vendor(
            it.getString("id"), it.getString("name"), it.strings("purpose_ids"), it.strings("leg_int_purpose_ids"),
            it.strings("essential_purpose_ids"), if (it.has("cookie_max_age_seconds")) it.getLong("cookie_max_age_seconds") else null,
            it.optBoolean("uses_non_cookie_access"), it.optString("privacy_policy_url").ifEmpty { null }, null,
            it.optJSONArray("disclosures")?.let { _ -> DeviceStorageDisclosures(it.strings("disclosures")) }, it.optBoolean("iab"),
        )
    }

    fun b(id: String): Purpose? = purposes[id]

    fun e(): Set<String> = purposes.keys

    fun g(): Set<Purpose> = purposes.values.toSet()

    fun o(): Set<String> = vendors.keys

    fun m(): Set<Vendor> = vendors.values.toSet()

    fun f(id: String): Vendor? = vendors[id]

    /** Vendor names are not translated: nothing to refresh on a language change. */
    fun v() {}

    fun getVendors(): Collection<Vendor> = vendors.values

    fun getPurpose(id: String): Purpose? = purposes[id]

    fun getPurposesForVendor(vendor: Vendor): Collection<Purpose> =
        (vendor.purposeIds + vendor.legIntPurposeIds).distinct().mapNotNull(purposes::get)

    fun getFeaturesForVendor(vendor: Vendor): Collection<Purpose> =
        (vendor.purposeIds + vendor.legIntPurposeIds + vendor.essentialPurposeIds).distinct().mapNotNull(purposes::get)
}

/** Follows the selected language in the purposes' names. */
class PurposesTranslationsRepository(private val vendorRepository: VendorRepository, private val languagesHelper: LanguagesHelper) {
    fun b() {
        vendorRepository.g().forEach { it.name = languagesHelper.getLocalizedValue(it.names).ifEmpty { it.id } }
    }
}

/**
 * The user's choices: eight id sets (consent and legitimate interest, enabled and disabled, for purposes and
 * vendors) with their dates, kept in [preferences] so that they survive a restart.
 */
class ConsentRepository(private val preferences: SharedPreferences, private val vendorRepository: VendorRepository) {
    private val sets = SETS.associateWith { preferences.getStringSet(PREFIX + it, null).orEmpty().toSet() }.toMutableMap()

    private fun ids(set: String): Set<String> = sets.getValue(set)

    private fun date(key: String): Date? = preferences.getLong(PREFIX + key, 0L).takeIf { it > 0L }?.let(::Date)

    private fun purposes(set: String) = ids(set).mapNotNull(vendorRepository::b).associateBy { it.id }

    private fun vendors(set: String) = ids(set).mapNotNull(vendorRepository::f).associateBy { it.id }

    private fun status(enabled: String, disabled: String, id: String): ConsentStatus? = when (id) {
        in ids(disabled) -> ConsentStatus.DISABLE
        in ids(enabled) -> ConsentStatus.ENABLE
        else -> null
    }

    /** A vendor's status and that of the purposes it names: disabled if any is, enabled if all are. */
    private fun withPurposes(vendorStatus: ConsentStatus?, purposeIds: List<String>?, purposeStatus: (String) -> ConsentStatus?) =
        (listOf(vendorStatus) + purposeIds.orEmpty().map(purposeStatus)).let { all ->
            if (ConsentStatus.DISABLE in all) ConsentStatus.DISABLE else if (all.all { it == ConsentStatus.ENABLE }) ConsentStatus.ENABLE else null
        }

    private val consentPurposeIds get() = vendorRepository.g().filterNot { it.isEssential }.map { it.id }.toSet()
    private val legIntPurposeIds get() = vendorRepository.m().flatMap { it.legIntPurposeIds }.toSet()
    private val consentVendorIds get() = vendorRepository.m().filter { it.purposeIds.isNotEmpty() }.map { it.id }.toSet()
    private val legIntVendorIds get() = vendorRepository.m().filter { it.legIntPurposeIds.isNotEmpty() }.map { it.id }.toSet()

    /** Stores a whole new status; a change is sent as ConsentChangedEvent. */
    private fun save(status: List<Set<String>?>, source: String, eventsRepository: EventsRepository): Boolean {
        val next = SETS.zip(status) { set, ids -> set to ids.orEmpty() }.toMap()
        if (next == sets && date(CREATED) != null) return false
        sets.putAll(next)
        val now = System.currentTimeMillis()
        preferences.edit().apply {
            next.forEach { (set, ids) -> putStringSet(PREFIX + set, ids) }
            if (date(CREATED) == null) putLong(PREFIX + CREATED, now)
            putLong(PREFIX + UPDATED, now)
            putString(PREFIX + SOURCE, source)
        }.apply()
        eventsRepository.c(ConsentChangedEvent())
        return true
    }

    private fun split(ids: Set<String>, enabled: Boolean) = if (enabled) listOf(ids, emptySet()) else listOf(emptySet(), ids)

    /** A short readable record of the enabled purposes and vendors (there is no IAB TCF encoder here). */
    fun a(): String = "purposes:" + ids(SETS[0]).sorted().joinToString(",") + ";vendors:" + ids(SETS[4]).sorted().joinToString(",")

    fun a(purposeId: String): ConsentStatus? = status(SETS[0], SETS[1], purposeId)

    fun b(vendorId: String): ConsentStatus? = status(SETS[4], SETS[5], vendorId)

    fun c(vendorId: String): ConsentStatus? = withPurposes(b(vendorId), vendorRepository.f(vendorId)?.purposeIds, ::a)

    fun d(purposeId: String): ConsentStatus? = status(SETS[2], SETS[3], purposeId)

    fun e(vendorId: String): ConsentStatus? = status(SETS[6], SETS[7], vendorId)

    fun f(vendorId: String): ConsentStatus? = withPurposes(e(vendorId), vendorRepository.f(vendorId)?.legIntPurposeIds, ::d)

    fun b(): ConsentToken = ConsentToken(
        purposes(SETS[0]), purposes(SETS[1]), purposes(SETS[2]), purposes(SETS[3]),
        vendors(SETS[4]), vendors(SETS[5]), vendors(SETS[6]), vendors(SETS[7]),
        date(CREATED), date(UPDATED), date(LAST_SYNC), preferences.getString(PREFIX + LAST_SYNCED_USER, null),
    )

    fun d(): Set<String> = ids(SETS[0])

    fun e(): Set<Purpose> = purposes(SETS[0]).values.toSet()

    fun j(): String? = preferences.getString(PREFIX + SOURCE, null)

    /** Whether any choice is stored. */
    fun k(): Boolean = sets.values.any { it.isNotEmpty() }

    /** Whether some consent purpose or vendor has no choice yet. */
    fun l(): Boolean = (consentPurposeIds - ids(SETS[0]) - ids(SETS[1])).isNotEmpty() ||
        (consentVendorIds - ids(SETS[4]) - ids(SETS[5])).isNotEmpty()

    /** Whether some legitimate-interest purpose or vendor has no choice yet. */
    fun m(): Boolean = (legIntPurposeIds - ids(SETS[2]) - ids(SETS[3])).isNotEmpty() ||
        (legIntVendorIds - ids(SETS[6]) - ids(SETS[7])).isNotEmpty()

    fun n(): Boolean = l() || m()

    /** Whether the user is still to be asked: no choice has been made yet. */
    fun t(): Boolean = date(CREATED) == null

    /** Forgets every choice and its dates. */
    fun p() {
        sets.replaceAll { _, _ -> emptySet() }
        preferences.edit().apply { preferences.all.keys.filter { it.startsWith(PREFIX) }.forEach(::remove) }.apply()
    }

    fun a(update: UserStatusUpdate, apiEventsRepository: ApiEventsRepository, eventsRepository: EventsRepository): Boolean = save(
        listOf(
            update.enabledConsentPurposeIds, update.disabledConsentPurposeIds, update.enabledLIPurposeIds, update.disabledLIPurposeIds,
            update.enabledConsentVendorIds, update.disabledConsentVendorIds, update.enabledLIVendorIds, update.disabledLIVendorIds,
        ),
        update.source, eventsRepository,
    )

    fun a(
        enabledPurposes: Set<Purpose>?,
        disabledPurposes: Set<Purpose>?,
        enabledLegitimatePurposes: Set<Purpose>?,
        disabledLegitimatePurposes: Set<Purpose>?,
        enabledVendors: Set<Vendor>?,
        disabledVendors: Set<Vendor>?,
        enabledLegIntVendors: Set<Vendor>?,
        disabledLegIntVendors: Set<Vendor>?,
        shouldSendAPIEvents: Boolean,
        source: String,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventsRepository,
    ): Boolean = save(
        listOf(enabledPurposes, disabledPurposes, enabledLegitimatePurposes, disabledLegitimatePurposes).map { s -> s?.map { it.id }?.toSet() } +
            listOf(enabledVendors, disabledVendors, enabledLegIntVendors, disabledLegIntVendors).map { s -> s?.map { it.id }?.toSet() },
        source, eventsRepository,
    )

    /** Every purpose and vendor of each kind enabled or disabled at once. */
    fun a(
        purposesConsent: Boolean,
        purposesLegInt: Boolean,
        vendorsConsent: Boolean,
        vendorsLegInt: Boolean,
        source: String,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventsRepository,
    ): Boolean = save(
        split(consentPurposeIds, purposesConsent) + split(legIntPurposeIds, purposesLegInt) +
            split(consentVendorIds, vendorsConsent) + split(legIntVendorIds, vendorsLegInt),
        source, eventsRepository,
    )

    /** The last sync's date and user. */
    fun a(lastSyncDate: Date?, lastSyncedUserId: String?) {
        preferences.edit().putLong(PREFIX + LAST_SYNC, lastSyncDate?.time ?: 0L).putString(PREFIX + LAST_SYNCED_USER, lastSyncedUserId).apply()
    }

    /** Clears the user's choices; a change is sent as ConsentChangedEvent. */
    fun a(shouldSendAPIEvents: Boolean, source: String, eventsRepository: EventsRepository, apiEventsRepository: ApiEventsRepository): Boolean {
        val changed = !t()
        p()
        if (changed) eventsRepository.c(ConsentChangedEvent())
        return changed
    }

    companion object {
        private const val PREFIX = "didomi_"
        private val SETS = listOf(
            "enabled_purposes", "disabled_purposes", "enabled_li_purposes", "disabled_li_purposes",
            "enabled_vendors", "disabled_vendors", "enabled_li_vendors", "disabled_li_vendors",
        )
        private const val CREATED = "created"
        private const val UPDATED = "updated"
        private const val SOURCE = "source"
        private const val LAST_SYNC = "last_sync"
        private const val LAST_SYNCED_USER = "last_synced_user"
    }
}

/** The user status: an id counts as enabled when enabled for consent or legitimate interest and disabled for neither. */
class UserStatusRepository(private val consentRepository: ConsentRepository) {
    private fun ids(enabled: Collection<String>, disabled: Collection<String>) =
        UserStatus.Status(UserStatus.Ids(enabled.toSet() - disabled.toSet(), disabled.toSet()))

    fun b(): UserStatus = consentRepository.b().let { token ->
        UserStatus(
            ids(token.enabledPurposes.keys + token.enabledLegitimatePurposes.keys, token.disabledPurposes.keys + token.disabledLegitimatePurposes.keys),
            ids(token.enabledVendors.keys + token.enabledLegitimateVendors.keys, token.disabledVendors.keys + token.disabledLegitimateVendors.keys),
            consentRepository.a(),
        )
    }
}

/** The vendor choices being made on the preferences screens, before they are saved. */
class UserChoicesInfoProvider(private val consentRepository: ConsentRepository) {
    private val enabledConsentVendors = mutableSetOf<Vendor>()
    private val disabledConsentVendors = mutableSetOf<Vendor>()
    private val enabledLegIntVendors = mutableSetOf<Vendor>()
    private val disabledLegIntVendors = mutableSetOf<Vendor>()

    /** Starts again from the stored choices. */
    fun j() {
        val token = consentRepository.b()
        listOf(
            enabledConsentVendors to token.enabledVendors, disabledConsentVendors to token.disabledVendors,
            enabledLegIntVendors to token.enabledLegitimateVendors, disabledLegIntVendors to token.disabledLegitimateVendors,
        ).forEach { (set, stored) -> set.clear(); set.addAll(stored.values) }
    }

    fun getEnabledConsentVendors(): MutableSet<Vendor> = enabledConsentVendors

    fun getDisabledConsentVendors(): MutableSet<Vendor> = disabledConsentVendors

    fun getEnabledLegIntVendors(): MutableSet<Vendor> = enabledLegIntVendors

    fun getDisabledLegIntVendors(): MutableSet<Vendor> = disabledLegIntVendors

    fun enableConsentForVendor(vendor: Vendor) {
        disabledConsentVendors.remove(vendor)
        enabledConsentVendors.add(vendor)
    }

    fun disableConsentForVendor(vendor: Vendor) {
        enabledConsentVendors.remove(vendor)
        disabledConsentVendors.add(vendor)
    }

    fun resetConsentForVendor(vendor: Vendor) {
        enabledConsentVendors.remove(vendor)
        disabledConsentVendors.remove(vendor)
    }

    fun enableLegIntForVendor(vendor: Vendor) {
        disabledLegIntVendors.remove(vendor)
        enabledLegIntVendors.add(vendor)
    }

    fun disableLegIntForVendor(vendor: Vendor) {
        enabledLegIntVendors.remove(vendor)
        disabledLegIntVendors.add(vendor)
    }
}

/** Sends events to the listeners added; EventListeners receive the kinds they have a method for. */
class EventsRepository {
    private val listeners = CopyOnWriteArrayList<DidomiEventListener>()

    fun a(listener: EventListener) {
        listeners.add(listener)
    }

    fun a(listener: DidomiEventListener) {
        listeners.add(listener)
    }

    fun b(listener: DidomiEventListener) {
        listeners.remove(listener)
    }

    fun c(event: Event) {
        // Only these five kinds ever reach a listener in this stub. The SDK's EventListener also
        // has methods for notice and preferences events, and this stub never calls them.
        listeners.filterIsInstance<EventListener>().forEach { listener ->
            when (event) {
                is ReadyEvent -> listener.ready(event)
                is ErrorEvent -> listener.error(event)
                is ConsentChangedEvent -> listener.consentChanged(event)
                is SyncDoneEvent -> listener.syncDone(event)
                is SyncErrorEvent -> listener.syncError(event)
            }
        }
    }

    fun triggerEvent(event: Event) = c(event)
}

/** Calls [callback] once on the next ReadyEvent. */
class ReadyCallbackListener(private val callback: DidomiCallable) : EventListener() {
    override fun ready(event: ReadyEvent) {
        Didomi.instance.removeEventListener(this)
        callback.call()
    }
}

/** Calls [callback] once on the next ErrorEvent. */
class ErrorCallbackListener(private val callback: DidomiCallable) : EventListener() {
    override fun error(event: ErrorEvent) {
        Didomi.instance.removeEventListener(this)
        callback.call()
    }
}

/** This installation's user id, kept in [preferences]; a reset makes a new one. */
class UserRepository(private val preferences: SharedPreferences) {
    fun b(): String = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    fun e() {
        preferences.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "didomi_user_id"
    }
}

class OrganizationUserRepository {
    private var user: UserAuthParams? = null

    fun a(user: UserAuthParams?) {
        this.user = user
    }

    fun a(): UserAuthParams? = user
}

class UserAgentRepository {
    private var userAgent = System.getProperty("http.agent").orEmpty()

    fun a(name: String, version: String) {
        userAgent = "$name/$version"
    }

    fun a(): String = userAgent
}

/** Properties for a debug console; there is none here, so they are only kept. */
class LocalPropertiesRepository {
    private val properties = mutableMapOf<String, Any?>()

    fun a(key: String, value: Any?) {
        properties[key] = value
    }
}

class UiStateRepository {
    var isNoticeDismissed = false
        private set

    fun a(dismissed: Boolean) {
        isNoticeDismissed = dismissed
    }
}

/** The IAB TCF keys: no TCF here (the data file's notice has it off), so nothing is written. */
class IabStorageRepository {
    fun a(configurationRepository: ConfigurationRepository, preferences: SharedPreferences) {}

    fun a(preferences: SharedPreferences, consentRequired: Boolean) {}
}

/** Analytics events for the consent API: there is no such server here, so nothing is sent. */
class ApiEventsRepository {
    fun f() {}

    fun onPreferencesShown() {}

    fun onPreferencesHidden() {}
}

/** There is no consent server here: no sync is ever needed, and none is sent. */
class SyncRepository {
    fun a(): Boolean = false

    fun a(request: SyncRequest) {}

    fun b(request: SyncRequest) {}
}
