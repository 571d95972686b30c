/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): thrown before the SDK is ready. */
package io.didomi.sdk.exceptions

class DidomiNotReadyException : Exception("Didomi SDK is not ready. Use the onReady callback to access this method.")
