package se.synenia.media.reader.web.model

import kotlinx.serialization.Serializable

/** The signed-in user's data as the content server's JWT. */
@Serializable
data class UserDataJwt(val jwt: String) : JsBridgeOutData
