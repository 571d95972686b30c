package se.synenia.prenly.domain.consentmanagement

/**
 * The consent manager the app config selects.
 */
sealed interface Cmp {
    /**
     * A mandatory purpose counts as consented whatever the user chose.
     */
    enum class Purpose(val id: String, val mandatory: Boolean) {
        /**
         * Only NECESSARY is mandatory.
         */
        NECESSARY("necessary", true),
        FUNCTIONAL("functional", false),
        ANALYTICAL("analytical", false),
        MARKETING("marketing", false);

        companion object {
            /**
             * The id must match exactly, case included; an unknown id gives null, not an
             * exception.
             */
            fun byId(id: String): Purpose? = entries.firstOrNull { it.id == id }
        }
    }

    /**
     * An app feature that needs consent, named by its id in the config.
     */
    data class Feature(val id: String)
}
