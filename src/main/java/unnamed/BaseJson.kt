package unnamed

import kotlinx.serialization.json.Json

/** Lenient and ignoring unknown keys, so server payloads with extra fields still decode. */
val Json.Default.baseJson: Json get() = baseJsonInstance

/**
 * Created once and shared by every baseJson caller.
 */
private val baseJsonInstance = Json {
    isLenient = true
    ignoreUnknownKeys = true
}
