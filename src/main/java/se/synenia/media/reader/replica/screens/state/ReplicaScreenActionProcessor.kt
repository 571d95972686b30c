package se.synenia.media.reader.replica.screens.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

/** Carries out one action on the replica reader's state; newIntent starts a follow-up action. */
interface ReplicaScreenActionProcessor {
    /**
     * Suspends for as long as the action runs. orbitSyntax gives the action the screen's state and
     * its side effects.
     */
    suspend fun invoke(
        action: ReplicaScreenAction,
        orbitSyntax: SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>,
        newIntent: (ReplicaScreenAction) -> Unit,
    )
}
