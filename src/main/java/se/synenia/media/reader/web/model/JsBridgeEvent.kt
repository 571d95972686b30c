package se.synenia.media.reader.web.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** What the bridge tells the page unasked: the event's [type] and its data. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
sealed class JsBridgeEvent {
    abstract val type: String

    @Serializable
    data class AudioStatusChanged(
        val data: AudioState,
        @EncodeDefault override val type: String = "prenly_audio_status_changed",
    ) : JsBridgeEvent()

    @Serializable
    data class UserDataChanged(
        val data: UserDataJwt,
        @EncodeDefault override val type: String = "prenly_user_jwt_changed",
    ) : JsBridgeEvent()

    @Serializable
    data class UserConsentChanged(
        val data: UserConsent?,
        @EncodeDefault override val type: String = "prenly_user_consent_changed",
    ) : JsBridgeEvent()
}
