/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): the user status and disclosures. */
package io.didomi.sdk.models

/** The user's choices as the facade reports them: enabled and disabled ids, and the stored consent string. */
class UserStatus(val purposes: Status, val vendors: Status, val consentString: String) {
    class Status(val global: Ids)

    class Ids(val enabled: Set<String>, val disabled: Set<String>)
}

/** A vendor's device-storage disclosures (identifiers), as the data file lists them. */
class DeviceStorageDisclosures(private val disclosures: List<String>?) {
    fun getDisclosuresList(): List<String>? = disclosures
}
