package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.Serializable

/**
 * One start-page part, told apart by its "type" field. An unknown type decodes as
 * StartPagePartEmpty through the default registered in the domain serializersModule.
 */
@Serializable
sealed interface StartPagePart
