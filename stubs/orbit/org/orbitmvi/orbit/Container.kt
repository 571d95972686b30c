// A stand-in for Orbit MVI (org.orbit-mvi:orbit-core), which is not served here: only the part the
// app uses. A container holds one state, published through stateFlow; reduce replaces it with what
// the reducer returns for the current state. Reducers may run on any thread, one at a time.
package org.orbitmvi.orbit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class Container<STATE : Any, SIDE_EFFECT : Any>(initialState: STATE) {
    private val state = MutableStateFlow(initialState)

    val stateFlow: StateFlow<STATE> get() = state

    fun reduce(reducer: (SimpleContext<STATE>) -> STATE) {
        synchronized(this) {
            state.value = reducer(SimpleContext(state.value))
        }
    }
}

interface ContainerHost<STATE : Any, SIDE_EFFECT : Any> {
    val container: Container<STATE, SIDE_EFFECT>
}
