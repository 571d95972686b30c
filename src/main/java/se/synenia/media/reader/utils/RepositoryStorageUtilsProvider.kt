package se.synenia.media.reader.utils

import java.io.File
import kotlinx.serialization.json.Json
import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.User
import se.synenia.prenly.domain.serialization.defaultJson
import unnamed.AppVariantConfig
import unnamed.IssueDiskStore

/**
 * What the repository keeps on the device: the app configuration and the issues as files under
 * filesDir, the rest in Preferences.
 */
object RepositoryStorageUtilsProvider : IssueDiskStore, KoinComponent {
    /**
     * These keys share the "reader" file with Preferences' own keys.
     */
    private const val APP_CONFIG_FILE = "app_config.json"
    private const val KEY_APP_CONFIG_SAVED_AT = "app_config_saved_at"
    private const val KEY_APP_CONFIG_VERSION_CODE = "app_config_version_code"
    private const val KEY_USER = "user"
    private const val KEY_GLOBAL_EVENT_DATA = "global_event_data"
    private const val KEY_NOTIFICATIONS_ACTIVATED = "notifications_activated_by_user"
    private const val KEY_OFFLINE_TITLES = "download_offline_titles"
    private const val KEY_TITLE_GROUPS = "title_groups"

    /**
     * A new File on each access, under the application's filesDir.
     */
    private val appConfigFile get() = File(SyneniaReaderApplication.context.filesDir, APP_CONFIG_FILE)

    /**
     * Null when no configuration has been saved yet.
     */
    override fun readStoredAppConfig(): String? = appConfigFile.takeIf { it.exists() }?.readText()

    fun clearStoredAppConfig() {
        appConfigFile.delete()
    }

    override fun saveAppConfigJson(json: String, savedAt: Long, versionCode: Long) {
        // The file is written before the metadata, so if writeText throws, the timestamp and
        // version code stay as they were.
        appConfigFile.writeText(json)
        Preferences.getPreferences().edit()
            .putLong(KEY_APP_CONFIG_SAVED_AT, savedAt)
            .putLong(KEY_APP_CONFIG_VERSION_CODE, versionCode)
            .apply()
    }

    override fun setSharingEnabled(enabled: Boolean) = Preferences.setSharingEnabled(enabled)

    override fun setGlobalEventData(globalEventData: Map<String, String>?) {
        // Putting a null string removes the key.
        Preferences.getPreferences().edit()
            .putString(KEY_GLOBAL_EVENT_DATA, globalEventData?.let { Json.encodeToString(it) })
            .apply()
    }

    override fun setUserCheckDate() = Preferences.setUserCheckDate(LocalDate.now())

    override fun updateCachedUserInfoVersionCode() =
        Preferences.setCachedUserInfoVersionCode(get<AppVariantConfig>().versionCode.toInt())

    /** The signed-in user's details; null when none are stored. */
    var user: User?
        get() = Preferences.getPreferences().getString(KEY_USER, null)
            ?.let { Json.storageJson.decodeFromString(User.serializer(), it) }
        set(value) {
            // Null removes the stored details, which also makes UserManager.isLoggedIn false;
            // written with storageJson, the Json the getter reads with.
            Preferences.getPreferences().edit()
                .putString(KEY_USER, value?.let { Json.storageJson.encodeToString(User.serializer(), it) })
                .apply()
        }

    /** The user's choice in Settings to get notifications. */
    override var notificationsActivatedByUser: Boolean
        get() = Preferences.getPreferences().getBoolean(KEY_NOTIFICATIONS_ACTIVATED, false)
        set(value) {
            Preferences.getPreferences().edit().putBoolean(KEY_NOTIFICATIONS_ACTIVATED, value).apply()
        }

    /** The ids of the titles whose issues are downloaded for offline reading. */
    val downloadOfflineTitles: Set<Int>
        get() = Preferences.getPreferences().getStringSet(KEY_OFFLINE_TITLES, emptySet())!!.mapTo(HashSet(), String::toInt)

    /**
     * Issues use defaultJson, not storageJson; null when no file exists.
     */
    fun loadIssueFromDisk(identifier: IssueIdentifier): Issue? =
        issueFile(identifier).takeIf { it.exists() }?.let { Json.defaultJson.decodeFromString(Issue.serializer(), it.readText()) }

    /** Writes the issue's JSON as the server sent it and keeps its info in the issue cache. */
    fun saveIssueToDisk(identifier: IssueIdentifier, json: String, issueInfo: IssueInfo) {
        // Creates the title folder first; the issue cache is updated only after the file is
        // written.
        issueFile(identifier).apply { parentFile!!.mkdirs() }.writeText(json)
        RepositoryIssueCacheProvider.update(issueInfo)
    }

    fun saveTitleGroupList(json: String) {
        Preferences.getPreferences().edit().putString(KEY_TITLE_GROUPS, json).apply()
    }

    /** Removes the issue's JSON and its downloaded media. */
    fun deleteIssueFromDisk(identifier: IssueIdentifier) {
        // For title 3 and issue "42", this deletes issues/3/42.json and the folder issues/3/42/.
        issueFile(identifier).delete()
        // Returns false on partial failure instead of throwing.
        issueMediaDir(identifier).deleteRecursively()
    }

    /** Where the issue's media files (page images, thumbnail) are kept when it is downloaded. */
    fun issueMediaDir(identifier: IssueIdentifier) =
        File(SyneniaReaderApplication.context.filesDir, "issues/${identifier.titleId}/${identifier.issueId}")

    /** The issue JSON files kept on the device, by title id folder. */
    fun issuesDir() = File(SyneniaReaderApplication.context.filesDir, "issues")

    /**
     * Sits beside issueMediaDir's folder of the same name.
     */
    private fun issueFile(identifier: IssueIdentifier) =
        File(SyneniaReaderApplication.context.filesDir, "issues/${identifier.titleId}/${identifier.issueId}.json")
}
