/*
 * Lists the two reading modes, HTML and replica.
 */
package se.synenia.prenly.domain.model

enum class ReadingMode {
    HTML,
    REPLICA
}
