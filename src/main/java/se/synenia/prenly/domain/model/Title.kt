/*
 * Models a publication title decoded from JSON, where each property maps to a snake_case key and
 * missing keys take the constructor defaults. Accessors hide the nullable sharing settings behind
 * a non-null TitleSharing and turn the locale string into a Locale. The companion converts whole
 * lists of titles to and from JSON text with the shared defaultJson configuration.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json as JsonFormat
import se.synenia.prenly.domain.serialization.defaultJson
import java.util.Locale
import kotlin.jvm.JvmStatic

@Serializable
data class Title(
    @SerialName(value = "issues")
    private val issues: List<Issue> = emptyList(),

    @SerialName(value = "uid")
    val id: Int = 0,

    @SerialName(value = "name")
    val name: String? = null,

    @SerialName(value= "locale")
    val localeIdentifier: String? = null,

    @SerialName(value = "default_template_id")
    val defaultTemplateId: String? = null,

    @SerialName(value = "type")
    val type: String? = null,

    @SerialName(value = "slug")
    val slug: String? = null,

    @SerialName(value = "description")
    val description: String? = null,

    @SerialName(value = "sortorder")
    val sortOrder: Int = 0,

    @SerialName(value = "user_searchable")
    val isUserSearchable : Boolean = false,

    @SerialName(value = "preselected_in_archive")
    val preselectedInArchive: Boolean = true,

    @SerialName(value = "preselected_in_automatic_downloads")
    val preselectedInAutomaticDownloads: Boolean = false,

    @SerialName(value = "visible_in_archive")
    val isVisibleInArchive: Boolean = true,

    @SerialName(value = "is_user_preferred_option")
    val isUserPreferredOption : Boolean = false,

    @SerialName(value = "visible_in_automatic_downloads")
    val isVisibleInAutomaticDownloads: Boolean = true,

    @SerialName(value = "enabled_in_title_pages")
    val isEnabledInTitlePages: Boolean = true,

    @SerialName(value = "thumbnail")
    val thumbnail: Media? = null,

    @SerialName(value = "sharing")
    private val sharing: TitleSharing? = TitleSharing(),
) {

    // An explicit JSON null for sharing is replaced by a fresh default TitleSharing, so the two
    // sharing checks below never see null.
    fun getSharing(): TitleSharing {
        return sharing ?: TitleSharing()
    }

    fun isArticleSharingAllowed(): Boolean {
        return getSharing().articleSharingEnabled
    }

    fun isSpreadSharingAllowed(): Boolean {
        return getSharing().spreadSharingEnabled
    }

    fun getLocale(): Locale {
        // Throws NullPointerException when localeIdentifier is null. Splitting on underscore or
        // hyphen turns "sv_SE" or "sv-SE" into ["sv", "SE"], while "sv_" drops its empty trailing
        // part and leaves one element, so it falls back.
        val localeSplit = localeIdentifier!!.split(Regex("_|-")).dropLastWhile{ it.isEmpty() }.toTypedArray()
        // Expects exactly language and country, otherwise falls back to the device locale
        if (localeSplit.size != 2) {
            return Locale.getDefault()
        }
        return Locale(localeSplit[0], localeSplit[1])
    }

    // The path segment is just the numeric id, so id 42 gives "42".
    fun getPath(): String {
        return id.toString()
    }

    fun equalsById(id: Int): Boolean {
        return this.id == id
    }

    companion object {

        const val TYPE_INSERT = "insert"
        const val TYPE_STANDARD = "standard"

        @JvmStatic
        fun readJsonList(pResponseString: String?): List<Title> {
            // Null input yields an empty list instead of a decode error, but malformed JSON still
            // throws from decodeFromString.
            if (pResponseString == null) {
                return emptyList()
            }

            return JsonFormat.defaultJson.decodeFromString(
                ListSerializer(serializer()),
                pResponseString
            )
        }

        @JvmStatic
        fun writeJsonList(titles: List<Title>?): String {
            // A null list encodes as "[]", and the nullable element serializer lets the list be
            // written with Title elements.
            return JsonFormat.defaultJson.encodeToString(
                ListSerializer(serializer().nullable),
                titles ?: emptyList()
            )
        }
    }
}
