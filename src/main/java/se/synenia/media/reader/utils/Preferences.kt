package se.synenia.media.reader.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import java.util.UUID
import org.joda.time.LocalDate
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.activity.SyneniaReaderApplication
import unnamed.ConfigRepository

/**
 * The app's settings and session values, kept in the "reader" SharedPreferences.
 */
object Preferences {
    /**
     * Other stores (title storage, repository storage) write to this same file, so keys must be
     * distinct across all of them.
     */
    private const val PREFERENCES_NAME = "reader"
    private const val KEY_PRENLY_TOKEN = "prenly_token"
    private const val KEY_USER_CHECK_DATE = "user_check_date"
    private const val KEY_CACHED_USER_INFO_VERSION_CODE = "cached_user_info_version_code"
    private const val KEY_SHARING_ENABLED = "sharing_enabled"
    private const val KEY_INSTALLATION_ID = "installation_id"
    private const val KEY_TTS_VOICE = "tts_voice"

    /**
     * Looked up on every call; Android returns the same instance for a given name.
     */
    @JvmStatic
    fun getPreferences(): SharedPreferences =
        SyneniaReaderApplication.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The signed-in user's token; "" when signed out. */
    @JvmStatic
    fun getPrenlyToken(): String = getPreferences().getString(KEY_PRENLY_TOKEN, "") ?: ""

    @JvmStatic
    fun setPrenlyToken(token: String) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // token.
        getPreferences().edit().putString(KEY_PRENLY_TOKEN, token).apply()
    }

    /** When the user's details were last fetched; 1970-01-01 if never. */
    @JvmStatic
    fun getUserCheckDate(): LocalDate =
        getPreferences().getString(KEY_USER_CHECK_DATE, null)?.let(LocalDate::parse) ?: LocalDate(0L)

    @JvmStatic
    fun setUserCheckDate(date: LocalDate) {
        // Stored as LocalDate's ISO text, which getUserCheckDate parses back.
        getPreferences().edit().putString(KEY_USER_CHECK_DATE, date.toString()).apply()
    }

    /** The app version code the stored user details were fetched with. */
    @JvmStatic
    fun getCachedUserInfoVersionCode(): Int = getPreferences().getInt(KEY_CACHED_USER_INFO_VERSION_CODE, 0)

    @JvmStatic
    fun setCachedUserInfoVersionCode(versionCode: Int) {
        // Reads back as 0 until it is first set.
        getPreferences().edit().putInt(KEY_CACHED_USER_INFO_VERSION_CODE, versionCode).apply()
    }

    @JvmStatic
    fun isSharingEnabled(): Boolean = getPreferences().getBoolean(KEY_SHARING_ENABLED, false)

    @JvmStatic
    fun setSharingEnabled(enabled: Boolean) {
        // Shares its key with RepositoryStorageUtilsProvider.setSharingEnabled, which calls this.
        getPreferences().edit().putBoolean(KEY_SHARING_ENABLED, enabled).apply()
    }

    /** This installation's id, made on first use; the device report identifies the app by it. */
    @JvmStatic
    @Synchronized
    fun getInstallationId(): String =
        getPreferences().getString(KEY_INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also { getPreferences().edit().putString(KEY_INSTALLATION_ID, it).apply() }

    /** The name of the speech synthesis voice the user chose; null for the engine's default. */
    @JvmStatic
    fun getTtsVoice(): String? = getPreferences().getString(KEY_TTS_VOICE, null)

    @JvmStatic
    fun setTtsVoice(voice: String) {
        getPreferences().edit().putString(KEY_TTS_VOICE, voice).apply()
    }

    /** The app configuration's top bar background colour; white when it names none. */
    @JvmStatic
    fun getTopbarColor(context: Context): Int =
        KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.topBarBackgroundColor
            ?.let(Color::parseColor) ?: Color.WHITE

    /** The app configuration's top bar text colour; black when it names none. */
    @JvmStatic
    fun getTopbarTextColor(context: Context): Int =
        KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).getAppConfig()?.topBarTextColor
            ?.let(Color::parseColor) ?: Color.BLACK

    /** The instructions were seen (or skipped) once; later starts go straight to the start page. */
    @JvmStatic
    fun hasAppStartedBefore(): Boolean = getPreferences().getBoolean("app_started_before", false)

    @JvmStatic
    fun setAppStartedBefore() {
        // Only ever set to true; nothing in this object sets it back.
        getPreferences().edit().putBoolean("app_started_before", true).apply()
    }

    /** One key for both: the rationale for the notification permission was declined. */
    @JvmStatic
    fun hasUserDeclinedNotificationRationale(): Boolean = getPreferences().getBoolean("declined_notification_rationale", false)

    @JvmStatic
    fun setUserDeclinedNotificationPermissionRationale() {
        // The getter reads this same key, despite the different method names.
        getPreferences().edit().putBoolean("declined_notification_rationale", true).apply()
    }

    /** How many titles' issues were downloaded since the start page last showed; -1 resets it. */
    @JvmStatic
    fun setDownloadedTitles(count: Int) {
        // Stored exactly as given, including -1.
        getPreferences().edit().putInt("downloaded_titles", count).apply()
    }

    /** Read as a stream by the start page (RxPreferences, key "show_transfer_favorites"). */
    @JvmStatic
    fun setShowTransferFavorites(show: Boolean) {
        // The RxPreferences stream on this key emits once the in-memory value changes.
        getPreferences().edit().putBoolean("show_transfer_favorites", show).apply()
    }
}
