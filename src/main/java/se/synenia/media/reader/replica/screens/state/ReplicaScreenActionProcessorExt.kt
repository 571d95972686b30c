package se.synenia.media.reader.replica.screens.state

import kotlinx.coroutines.Job
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent

// Runs the action through the processor in an intent; actions the processor dispatches are processed the same way.
fun ContainerHost<ReplicaScreenState, ReplicaScreenSideEffect>.process(
    processor: ReplicaScreenActionProcessor,
    action: ReplicaScreenAction): Job = intent {
        // Each dispatched action starts its own intent and Job, so follow-up actions run
        // separately rather than inside this call's intent.
        processor.invoke(action, this) { this@process.process(processor, it) }
}
