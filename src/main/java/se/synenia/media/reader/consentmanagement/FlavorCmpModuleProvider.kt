package se.synenia.media.reader.consentmanagement

import se.synenia.prenly.domain.consentmanagement.Cmp

/** Makes the consent module for the configurations it serves; null for any other. Bound in Koin, asked by the holder. */
interface FlavorCmpModuleProvider {
    /**
     * A null configuration is passed as is; each provider decides what it returns for it.
     */
    fun tryCreateModule(configuration: Cmp?): ConsentManagementModule?
}
