/*
 * Holds a serialized title group: a type string plus title ids, whose order sets the order of the
 * group's titles. getGroupType maps the string to GroupType on demand, and TitleType narrows the
 * titles to main or insert ones.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitleGroup(

    @SerialName("type")
    val groupTypeAsString: String = "",
    @JvmField
    @SerialName("title_ids")
    val titleIds: List<Int> = emptyList()

) {

    fun getGroupType(): GroupType {
        return GroupType.fromString(this.groupTypeAsString)
    }


    /**
     * The groupType is a string that indicates the type of group.
     */
    enum class GroupType(val id: String) {
        applicationTitles("application_titles"),
        subscriptionTitles("subscription_titles"),
        adminUserTitles("adminuser_titles"),
        all("all");

        companion object {
            fun fromString(string: String?): GroupType {
                // Matching is exact and case-sensitive, so "Application_Titles", null or an empty
                // string all give all.
                return entries.find { it.id == string } ?: all
            }

            fun toString(groupType: GroupType?): String {
                // A null groupType gives "all", matching fromString's fallback.
                return groupType?.id ?: all.id
            }
        }
    }

    /**
     * Used in getTitles() to filter the titles by titleType
     */
    enum class TitleType {
        main,
        insert,
        all
    }


}
