/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): helpers the facade and screens call. */
package io.didomi.sdk

import android.app.Activity
import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.webkit.URLUtil
import androidx.core.text.HtmlCompat
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class ContextHelper(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val organizationUserRepository: OrganizationUserRepository,
) {
    fun a(): String = context.packageName

    /** This app installation's id, kept in the preferences. */
    fun b(): String = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    /** No advertising id is read here. */
    fun d(): String? = null

    fun f(): String? = organizationUserRepository.a()?.id

    fun g(): Boolean = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    private companion object {
        const val KEY = "didomi_app_instance_id"
    }
}

class CountryHelper(countryCode: String?) {
    val country: String = countryCode ?: Locale.getDefault().country
}

object ConsentRequirementChecker {
    /** The data file's notice says whether consent is required; it names no countries, so [countryHelper] doesn't change that. */
    fun b(configurationRepository: ConfigurationRepository, countryHelper: CountryHelper): Boolean =
        configurationRepository.b().getApp().consentRequired
}

/** The id sets of a consent token. */
object ConsentSetHelper {
    fun b(token: ConsentToken): Set<String> = token.disabledLegitimatePurposes.keys
    fun c(token: ConsentToken): Set<String> = token.disabledLegitimateVendors.keys
    fun d(token: ConsentToken): Set<String> = token.disabledPurposes.keys
    fun e(token: ConsentToken): Set<String> = token.disabledVendors.keys
    fun f(token: ConsentToken): Set<String> = token.enabledLegitimatePurposes.keys
    fun g(token: ConsentToken): Set<String> = token.enabledLegitimateVendors.keys
    fun h(token: ConsentToken): Set<String> = token.enabledPurposes.keys
    fun i(token: ConsentToken): Set<String> = token.enabledVendors.keys
}

/** The user's consent handed to a web page: a query-string parameter, or with [extra] a script that sets it first. */
object WebViewQueryBuilder {
    fun a(token: ConsentToken, appInstanceId: String, userId: String, extra: String? = null): String {
        fun ids(keys: Set<String>) = JSONArray(keys.sorted())
        val consent = JSONObject()
            .put("app_instance_id", appInstanceId).put("user_id", userId)
            .put("purposes", JSONObject().put("enabled", ids(token.enabledPurposes.keys)).put("disabled", ids(token.disabledPurposes.keys)))
            .put("vendors", JSONObject().put("enabled", ids(token.enabledVendors.keys)).put("disabled", ids(token.disabledVendors.keys)))
        return if (extra == null) "didomiConfig.user.externalConsent.value=" + URLEncoder.encode(consent.toString(), "UTF-8")
        else "window.didomiConsent = $consent;\n$extra"
    }
}

object VendorIdMatcher {
    fun a(vendors: Set<Vendor>, vendorId: String): Boolean = vendors.any { it.id == vendorId }
}

object BooleanHelper {
    fun isTrue(value: Boolean?): Boolean = value == true
}

object ConfigurationFlags {
    fun isConsentFlagEnabled(configurationRepository: ConfigurationRepository): Boolean = configurationRepository.b().getApp().consentFlag
}

object VendorExtensions {
    /** A vendor with essential purposes only. */
    fun isEssential(vendor: Vendor): Boolean =
        vendor.essentialPurposeIds.isNotEmpty() && vendor.purposeIds.isEmpty() && vendor.legIntPurposeIds.isEmpty()
}

object PurposeHelper {
    /** An essential purpose is always active: the user isn't asked about it. */
    fun isActive(purpose: Purpose): Boolean = purpose.isEssential
}

object StringHelper {
    fun formatWithLink(text: String, url: String): Spanned =
        SpannableString(text).apply { if (url.isNotEmpty()) setSpan(URLSpan(url), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun isValidUrl(url: String?): Boolean = URLUtil.isValidUrl(url)

    /** A link that isn't a web address (an app's own scheme). */
    fun isInternalUrl(url: String?): Boolean = url != null && !URLUtil.isNetworkUrl(url)

    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)

    fun fromHtmlWithLinks(html: String): Spanned = SpannableString(fromHtml(html)).also { Linkify.addLinks(it, Linkify.WEB_URLS) }
}

class NamesFormatter {
    companion object {
        fun format(purposes: Collection<Purpose>): String = purposes.joinToString(", ") { it.name }
    }
}

class DurationFormatter {
    companion object {
        /** The largest whole unit, e.g. "2 days", its word from the texts. */
        fun humanize(languagesHelper: LanguagesHelper, seconds: Long): String =
            listOf(86_400L to "days", 3_600L to "hours", 60L to "minutes", 1L to "seconds")
                .first { seconds >= it.first || it.first == 1L }
                .let { (unit, key) -> "${seconds / unit} ${languagesHelper.getText(key)}" }
    }
}

class ThreadHelper {
    companion object {
        fun execute(task: () -> Unit) {
            thread(name = "didomi") { task() }
        }
    }
}

/** The SDK's work runs on the main looper, after the calling method has returned. */
object TaskExecutor {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun a(task: () -> Unit) {
        handler.post(task)
    }
}

/** The SDK's log, from [setLevel] (an android.util.Log priority) up. */
object Log {
    private const val TAG = "Didomi"
    private var level = android.util.Log.INFO

    fun setLevel(level: Int) {
        this.level = level
    }

    fun w(message: String) {
        if (level <= android.util.Log.WARN) android.util.Log.w(TAG, message)
    }

    fun e(message: String, throwable: Throwable? = null) {
        if (level <= android.util.Log.ERROR) android.util.Log.e(TAG, message, throwable)
    }
}

/** Initialization milestones, logged at debug level. */
object Logger {
    fun a(message: String = "SDK initialization started") {
        android.util.Log.d("Didomi", message)
    }
}

object ParametersValidator {
    fun a(parameters: DidomiInitializeParameters) {
        require(parameters.apiKey.isNotBlank()) { "Invalid Didomi API key" }
    }
}

/** Reports each activity the user sees (a page view). */
object PageViewTracker {
    interface PageViewCallback {
        fun a()
    }

    fun a(application: Application, callback: PageViewCallback) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = callback.a()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}

class ThemeProvider(private val configurationRepository: ConfigurationRepository) {
    fun getThemeColor(): Int = Color.parseColor(configurationRepository.b().getApp().themeColor)
}

/** The notice's logo: the data file names none. */
class LogoProvider

/** Injected into the facade and never called by it. */
class ResourcesHelper

/** Injected into the facade and never called by it. */
class ConnectivityHelper

/** Injected into the facade and never called by it. */
class RemoteFilesHelper

/** Injected into the facade and never called by it. */
class LanguageReceiver

/** Injected into the facade and never called by it. */
class HttpRequestHelper
