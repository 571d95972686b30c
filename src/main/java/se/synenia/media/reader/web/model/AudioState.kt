/*
 * Outgoing JS bridge state for one audio item: its id and a status string. A custom serializer
 * keeps id in internal form inside Kotlin while the JSON carries the external form.
 */
package se.synenia.media.reader.web.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class AudioState(
    @Serializable(with = AudioIdSerializer::class)
    val id: String,
    val status: String
) : JsBridgeOutData {

    object AudioIdSerializer : KSerializer<String> {
        /**
         * Declares a string primitive, so id appears in JSON as a plain string.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor(AudioIdSerializer::class.java.name, PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): String {
            return audioIdToInternal(decoder.decodeString())
        }

        override fun serialize(encoder: Encoder, value: String) {
            encoder.encodeString(audioIdToExternal(value))
        }
    }
}
