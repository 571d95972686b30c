/*
 * The two weights Font can load, each backed by its own asset file.
 */
package se.synenia.media.reader.base.ui.contract

enum class FontWeight { REGULAR, BOLD }
