/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): callback types of the facade. */
package io.didomi.sdk.functionalinterfaces

fun interface DidomiCallable {
    fun call()
}

/** Anything the events repository can hold; EventListener is the one that receives events. */
interface DidomiEventListener
