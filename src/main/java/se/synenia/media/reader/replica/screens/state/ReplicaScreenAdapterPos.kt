/*
 * Wraps a position as an Int that construction rejects when negative.
 */
package se.synenia.media.reader.replica.screens.state

import kotlin.jvm.JvmInline

@JvmInline
value class ReplicaScreenAdapterPos(val value: Int) {
    init {
        // A value of -1 throws IllegalArgumentException; zero is allowed.
        require(this.value >= 0) { "Position cannot be negative" }
    }
}
