/*
 * Encodes a Joda LocalDate as a date-only string, with no time or zone.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.joda.time.LocalDate

/** Joda LocalDate as an ISO string, e.g. "2024-03-05". */
object LocalDateSerializer : KSerializer<LocalDate> {
    /**
     * The descriptor is a primitive string, so JSON holds a plain string value.
     */
    override val descriptor = PrimitiveSerialDescriptor("unnamed.LocalDateSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(value.toString())

    /**
     * LocalDate.parse reads ISO date text, and a malformed string throws.
     */
    override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())
}
