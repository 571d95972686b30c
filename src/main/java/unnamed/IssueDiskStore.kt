package unnamed

/**
 * RepositoryKoinModule binds this to RepositoryStorageUtilsProvider, one object for the whole app.
 */
interface IssueDiskStore {
    fun readStoredAppConfig(): String?
    fun saveAppConfigJson(json: String, savedAt: Long, versionCode: Long)
    fun setSharingEnabled(enabled: Boolean)
    fun setGlobalEventData(globalEventData: Map<String, String>?)
    fun setUserCheckDate()
    fun updateCachedUserInfoVersionCode()

    /** The user turned the app's push notifications on (off until they do). */
    val notificationsActivatedByUser: Boolean
}
