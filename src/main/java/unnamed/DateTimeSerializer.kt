/*
 * Encodes a Joda DateTime as a string: toString writes ISO 8601 with the offset, and parse reads
 * it back.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.joda.time.DateTime

/** Joda DateTime as an ISO 8601 string, e.g. "2024-03-05T10:15:30.000+01:00". */
object DateTimeSerializer : KSerializer<DateTime> {
    /**
     * The descriptor is a primitive string, so JSON holds a plain string value rather than an
     * object.
     */
    override val descriptor = PrimitiveSerialDescriptor("unnamed.DateTimeSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTime) = encoder.encodeString(value.toString())

    /**
     * DateTime.parse keeps the parsed offset, and text that is not ISO 8601 throws.
     */
    override fun deserialize(decoder: Decoder): DateTime = DateTime.parse(decoder.decodeString())
}
