package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.joda.time.DateTime
import se.synenia.prenly.domain.serialization.defaultJson
import unnamed.DateTimeSerializer

/**
 * Only id, name, checksum and last_modified come from JSON; titleId and hasNewVersion take their
 * defaults on decode, so titleId is -1 until set by listFromJson.
 */
@Serializable
data class TemplateInfo @JvmOverloads constructor(
    val id: String,
    val name: String,
    val checksum: String,
    @SerialName("last_modified")
    @Serializable(with = DateTimeSerializer::class)
    val lastModified: DateTime,
    @Transient  // Not serialized, set at runtime
    val titleId: Int = -1,
    @Transient  // Not serialized, set at runtime
    var hasNewVersion: Boolean = false
) {
    // Secondary constructor that parses lastModified from its string form
    @JvmOverloads
    constructor(
        id: String,
        name: String,
        checksum: String,
        lastModified: String,
        titleId: Int = -1,
        hasNewVersion: Boolean = false
    ) : this(id, name, checksum, DateTime.parse(lastModified), titleId, hasNewVersion)

    /**
     * The secondary constructor throws if lastModified is not a date-time string that
     * DateTime.parse accepts.
     */
    companion object {
        /**
         * Parses a JSON array of TemplateInfo objects and assigns the given titleId to each entry
         * (returns an empty list if the string is null)
         */
        @JvmStatic
        fun listFromJson(pJsonString: String?, titleId: Int): List<TemplateInfo> {
            // A null string gives an empty list, while malformed JSON makes decodeFromString throw
            // rather than return empty.
            return if (pJsonString == null) {
                // Each decoded entry is replaced by a copy carrying titleId, so no returned item
                // keeps the -1 default.
                emptyList()
            } else {
                // Parse json as a list
                // Set the titleId after parsing, as @Transient fields aren't serialized
                Json.defaultJson.decodeFromString(ListSerializer(serializer()), pJsonString).map { info ->
                    info.copy(titleId = titleId)
                }
            }
        }

    }
}
