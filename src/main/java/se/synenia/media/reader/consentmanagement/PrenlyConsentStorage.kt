/*
 * Persists consent flags for each purpose, the consent-text version hash and the save times in a
 * private SharedPreferences file, and announces each write on a subject. saveConsents and
 * clearConsentData are the only writers, and each pushes its event after queuing the edit.
 * Subscribers can then read the new state again through readConsents and the timestamp getters.
 */
package se.synenia.media.reader.consentmanagement

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.prenly.domain.consentmanagement.Cmp

/**
 * The consents given in the Prenly consent dialogs, with when they were saved and for which
 * version of the consent texts, kept in SharedPreferences.
 */
class PrenlyConsentStorage(context: Context) {

    sealed interface PrenlyConsentStorageChange {
        object ConsentsModified : PrenlyConsentStorageChange
        object ConsentsStorageCleared : PrenlyConsentStorageChange
    }

    private val preferences = context.getSharedPreferences("prenly_consents", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<PrenlyConsentStorageChange>()

    /** 0 until consents are saved. */
    val consentsSavedTimestamp: Long get() = preferences.getLong(KEY_SAVED_AT, 0L)

    /** When every optional purpose was last rejected; 0 if the last save consented to any. */
    val rejectAllTimestamp: Long get() = preferences.getLong(KEY_REJECT_ALL_AT, 0L)

    fun lastDisplayedVersionHash(): String? = preferences.getString(KEY_VERSION_HASH, null)

    /**
     * Returns only purposes that have a stored key, so a purpose never saved is absent rather than
     * false; the map is empty before the first save or after clearing.
     */
    fun readConsents(): Map<Cmp.Purpose, Boolean> = Cmp.Purpose.entries
        .filter { preferences.contains(KEY_PURPOSE + it.id) }
        .associateWith { preferences.getBoolean(KEY_PURPOSE + it.id, false) }

    fun saveConsents(versionHash: String?, consents: Map<Cmp.Purpose, Boolean>) {
        val now = System.currentTimeMillis()
        val editor = preferences.edit()
        // Only the given purposes are written; purposes missing from the map keep their earlier
        // stored values.
        consents.forEach { (purpose, consented) -> editor.putBoolean(KEY_PURPOSE + purpose.id, consented) }
        // The reject-all time is set when no non-mandatory purpose is consented. If only mandatory
        // purposes are true it gets now, and if any optional purpose is true it gets 0; an empty
        // map also counts as reject-all.
        editor.putString(KEY_VERSION_HASH, versionHash)
            .putLong(KEY_SAVED_AT, now)
            .putLong(KEY_REJECT_ALL_AT, if (consents.none { !it.key.mandatory && it.value }) now else 0L)
            .apply()
        // apply() updates the in-memory preferences at once, so listeners reacting to this event
        // already read the new values.
        changes.onNext(PrenlyConsentStorageChange.ConsentsModified)
    }

    fun clearConsentData() {
        preferences.edit().clear().apply()
        changes.onNext(PrenlyConsentStorageChange.ConsentsStorageCleared)
    }

    /**
     * hide() keeps callers from pushing events, and nothing is replayed, so a subscriber only sees
     * changes made after it subscribes.
     */
    fun subscribeForPrenlyCmpStorageUpdates(): Observable<PrenlyConsentStorageChange> = changes.hide()

    private companion object {
        const val KEY_PURPOSE = "purpose_"
        const val KEY_VERSION_HASH = "version_hash"
        const val KEY_SAVED_AT = "saved_at"
        const val KEY_REJECT_ALL_AT = "reject_all_at"
    }
}
