/*
 * Chooses the concrete NotificationDestinationTarget decoder by checking which keys the incoming
 * JSON object holds, before any field is decoded. Deeplink is tested first, so an object holding
 * both keys decodes as Deeplink.
 */
package se.synenia.media.reader.pushmessages.entity

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Defines the rules to decide how to deserialize an [NotificationDestinationTarget] implementation.
 */
object NotificationDestinationTargetSerializer : JsonContentPolymorphicSerializer<NotificationDestinationTarget>(
    NotificationDestinationTarget::class
) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<NotificationDestinationTarget> {
        // Throws if the element is an array or primitive rather than a JSON object.
        val jsonObject = element.jsonObject
        return when {
            NotificationDestinationTarget.Deeplink.NAME_DEEPLINK_URL in jsonObject -> NotificationDestinationTarget.Deeplink.serializer()
            // An object with neither key fails with SerializationException instead of falling back
            // to a default type.
            NotificationDestinationTarget.CustomTab.NAME_CUSTOM_TAB in jsonObject -> NotificationDestinationTarget.CustomTab.serializer()
            else -> throw SerializationException("Can't determine a serializer for the JSON")
        }
    }
}
