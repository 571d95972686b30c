package se.synenia.media.reader.replica.screens.state

/** The replica reader's two pagers: one page at a time, or whole spreads. */
enum class ReplicaScreenMode {
    /**
     * Each mode has its own items and its own position in the Loaded state.
     */
    Page,
    Spread,
}
