package se.synenia.media.reader.utils

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import se.synenia.prenly.domain.model.getTitles
import se.synenia.prenly.domain.serialization.defaultJson

/** Reads the title-group list the server sends. */
object TitleGroupUtil {
    /**
     * Groups as the server sent them; readJsonList then narrows each group's ids to the given
     * titles, and items of that list that are not Title are skipped.
     */
    @JvmStatic
    fun readJsonListWithoutTitles(json: String): List<TitleGroup> =
        Json.defaultJson.decodeFromString(ListSerializer(TitleGroup.serializer()), json)

    /** Each group keeps only the ids of the given titles, in its own order. */
    @JvmStatic
    fun readJsonList(json: String, titles: List<*>): List<TitleGroup> =
        readJsonListWithoutTitles(json).map { group ->
            group.copy(titleIds = group.getTitles(titles.filterIsInstance<Title>()).map { it.id })
        }
}
