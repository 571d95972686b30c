package se.synenia.storage.model.appconfig

/**
 * The JSON "type" value of each statistics module.
 */
enum class StatisticsModuleType(val id: String) {
    PULSE("pulse"),
    /**
     * Must match the serial name of UnknownStatisticsModule, which returns this id as its type.
     */
    UNKNOWN("unknown"),
}
