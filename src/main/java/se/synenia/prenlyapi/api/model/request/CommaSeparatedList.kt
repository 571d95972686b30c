package se.synenia.prenlyapi.api.model.request

/**
 * A list sent as one query value, its items joined by commas; null items are left out and a null
 * list is sent as "".
 */
class CommaSeparatedList<T>(private val items: List<T?>?) {
    /**
     * listOf(1, null, 3) gives "1,3"; an all-null or empty list gives "".
     */
    override fun toString(): String = items.orEmpty().filterNotNull().joinToString(",")
}
