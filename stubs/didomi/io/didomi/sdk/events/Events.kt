/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): events and their listener. */
package io.didomi.sdk.events

import io.didomi.sdk.functionalinterfaces.DidomiEventListener

interface Event

class ReadyEvent : Event

class ErrorEvent(val errorMessage: String?) : Event

class ConsentChangedEvent : Event

class SyncDoneEvent : Event

class SyncErrorEvent : Event

class LanguageUpdatedEvent(val languageCode: String) : Event

class LanguageUpdateFailedEvent(val reason: String) : Event

class PreferencesClickAgreeToAllVendorsEvent : Event

class PreferencesClickDisagreeToAllVendorsEvent : Event

class PreferencesClickVendorAgreeEvent(val vendorId: String) : Event

class PreferencesClickVendorDisagreeEvent(val vendorId: String) : Event

/** Receives the events the events repository sends; each method does nothing unless overridden. */
open class EventListener : DidomiEventListener {
    /**
     * Only these five here; the SDK's listener also takes language events.
     */
    open fun ready(event: ReadyEvent) {}

    open fun error(event: ErrorEvent) {}

    open fun consentChanged(event: ConsentChangedEvent) {}

    open fun syncDone(event: SyncDoneEvent) {}

    open fun syncError(event: SyncErrorEvent) {}
}
