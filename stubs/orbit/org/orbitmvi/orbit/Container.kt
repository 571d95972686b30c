// A stand-in for Orbit MVI (org.orbit-mvi:orbit-core): the served 11.x and 12.x lack the syntax.simple
// API that the app imports (SimpleContext, SimpleSyntax), so this holds only the part the app uses.
// A container holds one state, published through stateFlow; reduce replaces it with what
// the reducer returns for the current state. Reducers may run on any thread, one at a time.
// Intents run on Dispatchers.Default in the container's scope (a view model passes its
// viewModelScope); side effects are delivered once each through sideEffectFlow.
package org.orbitmvi.orbit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

class Container<STATE : Any, SIDE_EFFECT : Any>(
    initialState: STATE,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob()),
) {
    private val state = MutableStateFlow(initialState)
    private val sideEffects = Channel<SIDE_EFFECT>(Channel.BUFFERED)

    val stateFlow: StateFlow<STATE> get() = state

    val sideEffectFlow: Flow<SIDE_EFFECT> = sideEffects.receiveAsFlow()

    fun reduce(reducer: (SimpleContext<STATE>) -> STATE) {
        synchronized(this) {
            state.value = reducer(SimpleContext(state.value))
        }
    }

    fun intent(transformer: suspend SimpleSyntax<STATE, SIDE_EFFECT>.() -> Unit): Job =
        scope.launch(Dispatchers.Default) { SimpleSyntax(this@Container).transformer() }

    internal suspend fun postSideEffect(sideEffect: SIDE_EFFECT) = sideEffects.send(sideEffect)
}

interface ContainerHost<STATE : Any, SIDE_EFFECT : Any> {
    val container: Container<STATE, SIDE_EFFECT>
}
