package se.synenia.media.reader.screens.voiceselect.adapter.model

/** A row of the voice list. */
sealed interface VoiceSelectDisplayObject

/**
 * A heading row; the adapter gives it no check mark and no click handling.
 */
class HeaderDisplayObject(val text: String) : VoiceSelectDisplayObject

/** A voice of the speech engine, by its [name]. */
data class VoiceDisplayObject(val name: String, val isSelected: Boolean) : VoiceSelectDisplayObject
