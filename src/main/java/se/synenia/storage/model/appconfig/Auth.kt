package se.synenia.storage.model.appconfig

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Stored auth module, told apart by its "type" field. An unknown type decodes as NoAuthModule
 * through the default registered in storageJson.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface Auth
