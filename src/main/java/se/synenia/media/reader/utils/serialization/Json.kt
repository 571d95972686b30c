package se.synenia.media.reader.utils.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import se.synenia.storage.model.appconfig.Auth
import se.synenia.storage.model.appconfig.CmpStorageModel
import se.synenia.storage.model.appconfig.NoAuthModule
import se.synenia.storage.model.appconfig.NoCmp
import se.synenia.storage.model.appconfig.StatisticsModule
import se.synenia.storage.model.appconfig.UnknownStatisticsModule
import se.synenia.storage.model.startpage.StartPagePart
import se.synenia.storage.model.startpage.StartPagePartEmpty
import se.synenia.storage.model.startpage.banner.BannerTarget
import se.synenia.storage.model.startpage.banner.BannerTargetGone
import unnamed.baseJson

/**
 * The Json for the stored app configuration: baseJson's settings plus fallbacks that turn an
 * unknown "type" into the matching no-op variant instead of failing the whole config.
 */
val Json.Default.storageJson: Json get() = storageDefaultJson

// lazy loaded
@OptIn(ExperimentalSerializationApi::class)
private val storageDefaultJson: Json by lazy {
    Json(Json.baseJson) {
        serializersModule = SerializersModule {
            // Each line maps an unknown or missing "type" of that base class to its no-op variant,
            // so one unknown entry does not fail the whole configuration.
            polymorphicDefaultDeserializer(Auth::class) { NoAuthModule.serializer() }
            polymorphicDefaultDeserializer(CmpStorageModel::class) { NoCmp.serializer() }
            polymorphicDefaultDeserializer(StatisticsModule::class) { UnknownStatisticsModule.serializer() }
            polymorphicDefaultDeserializer(StartPagePart::class) { StartPagePartEmpty.serializer() }
            polymorphicDefaultDeserializer(BannerTarget::class) { BannerTargetGone.serializer() }
        }
    }
}
