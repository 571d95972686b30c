/*
 * Converts between arbitrary Kotlin values and JSON by way of JsonElement trees. serialize builds
 * a tree from the value and hands it to the encoder, and deserialize reads a tree and unwraps it
 * recursively. The casts to JsonEncoder and JsonDecoder throw ClassCastException under any other
 * format.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Free-form JSON as plain Kotlin values: objects become Map<String, Any?>, arrays List<Any?>,
 * numbers Int, Long or Double, and JSON null null. Works with the Json format only.
 */
object AnySerializer : KSerializer<Any?> {
    /**
     * Borrows JsonElement's descriptor, since the shape of an arbitrary value is not known ahead
     * of time.
     */
    override val descriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any?) =
        (encoder as JsonEncoder).encodeJsonElement(toJsonElement(value))

    override fun deserialize(decoder: Decoder): Any? = fromJsonElement((decoder as JsonDecoder).decodeJsonElement())

    /**
     * Map keys become strings through toString, so the key 1 is written as "1". Iterable covers
     * lists and sets. Any other type, such as an enum or a Char, is written as its toString string
     * and reads back as a String, not as its first type.
     */
    private fun toJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to toJsonElement(item) })
        is Iterable<*> -> JsonArray(value.map { toJsonElement(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    /**
     * Unquoted numbers come back as the narrowest type that fits: 42 is an Int, 3000000000 a Long
     * and 1.5 a Double. A quoted "42" stays a String. booleanOrNull is tried first, so true and
     * false never reach the number parsers.
     */
    private fun fromJsonElement(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { fromJsonElement(it.value) }
        is JsonArray -> element.map { fromJsonElement(it) }
        is JsonPrimitive ->
            if (element.isString) element.content
            else element.booleanOrNull ?: element.intOrNull ?: element.longOrNull ?: element.double
    }
}
