/*
 * Why the content server could not be reached: either the device is offline, or the server is
 * unreachable.
 */
package se.synenia.media.reader.event.net

enum class NoInternetCause {
    NO_INTERNET,
    UNREACHABLE_SERVER,
}
