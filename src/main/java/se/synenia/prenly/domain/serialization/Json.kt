/*
 * Exposes one lazily built kotlinx Json, copied from Json.baseJson, whose serializers module
 * decodes unknown banner target and start page part subtypes as their empty variants. Reading
 * defaultJson also triggers the module's lazy setup.
 */
package se.synenia.prenly.domain.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import se.synenia.prenly.domain.model.startpage.StartPagePart
import se.synenia.prenly.domain.model.startpage.StartPagePartEmpty
import se.synenia.prenly.domain.model.startpage.banner.BannerTarget
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty
import unnamed.baseJson

/**
 * Each access returns the same cached instance, not a new Json.
 */
val Json.Default.defaultJson: Json get() = domainDefaultJson

// lazy loaded
private val domainDefaultJson: Json by lazy {
    Json(Json.baseJson) {
        // The full package path is needed because a bare name here would resolve to the builder's
        // own property and assign it to itself.
        serializersModule = se.synenia.prenly.domain.serialization.serializersModule
    }
}

// Unknown polymorphic types fall back to their empty variants
@OptIn(ExperimentalSerializationApi::class)
val serializersModule: SerializersModule by lazy {
    SerializersModule {
        polymorphicDefaultDeserializer(BannerTarget::class) { BannerTargetEmpty.serializer() }
        polymorphicDefaultDeserializer(StartPagePart::class) { StartPagePartEmpty.serializer() }
    }
}
