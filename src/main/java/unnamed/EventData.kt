package unnamed

/**
 * The parameters of one analytics event, filled by the event's builder lambda: plain parameters,
 * and the ids of the objects the event is about, kept apart.
 */
class EventData {
    /**
     * Insertion order is kept; putting a key again replaces its value but keeps its first place.
     */
    val parameters = LinkedHashMap<String, String?>()
    val ids = LinkedHashMap<String, String>()
}

typealias EventDataBuilder = EventData

typealias EventBuilder = EventData

object AnalyticsEvents {
    /** A null value keeps the key, with no value. */
    fun putParameter(eventData: EventData, key: String, value: String?) {
        eventData.parameters[key] = value
    }

    fun putIdParameter(eventData: EventData, key: String, id: String) {
        eventData.ids[key] = id
    }
}
