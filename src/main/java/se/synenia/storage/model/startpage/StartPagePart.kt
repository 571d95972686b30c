package se.synenia.storage.model.startpage

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * One stored start-page part, told apart by its "type" field. An unknown type decodes as
 * StartPagePartEmpty through the default registered in storageJson.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface StartPagePart
