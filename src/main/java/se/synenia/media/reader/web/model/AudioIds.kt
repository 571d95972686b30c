package se.synenia.media.reader.web.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Prefix that keeps the page's audio ids apart from the app's own audio ids in the player.
 */
private const val WEB_VIEW_AUDIO_ID_PREFIX = "webview_"

fun audioIdToInternal(id: String): String = WEB_VIEW_AUDIO_ID_PREFIX + id

fun audioIdToExternal(id: String): String = id.removePrefix(WEB_VIEW_AUDIO_ID_PREFIX)

@OptIn(ExperimentalContracts::class)
fun String?.isWebViewAudioId(): Boolean {
    contract { returns(true) implies (this@isWebViewAudioId != null) }
    return this != null && startsWith(WEB_VIEW_AUDIO_ID_PREFIX)
}
