package se.synenia.media.reader.consentmanagement

import android.app.Application
import se.synenia.prenly.domain.consentmanagement.DidomiCmp

/** Makes the Didomi consent module for a configuration. */
class DidomiCmpModuleFactory(private val application: Application) {
    /**
     * Each call makes a new module from the configuration's config; nothing is cached.
     */
    fun createModule(cmp: DidomiCmp): ConsentManagementModule = DidomiCmpModule(application, cmp.config)
}
