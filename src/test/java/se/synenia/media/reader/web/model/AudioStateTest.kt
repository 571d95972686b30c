/*
 * Checks that AudioState turns its id into the internal form when decoded and back into the
 * external string when encoded. The JSON round trip gives the exact input text.
 */
package se.synenia.media.reader.web.model

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class AudioStateTest {

    @Test
    fun idIsExternalInJsonAndInternalInKotlin() {
        val json = """{"id":"episode-7","status":"playing"}"""
        val state = Json.decodeFromString(AudioState.serializer(), json)

        assertEquals(audioIdToInternal("episode-7"), state.id)
        assertEquals(json, Json.encodeToString(AudioState.serializer(), state))
    }
}
