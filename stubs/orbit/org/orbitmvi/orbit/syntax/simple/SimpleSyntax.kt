// A stand-in for Orbit MVI (org.orbit-mvi:orbit-core; see Container.kt for why): only the part the
// app uses. An intent's block runs on a SimpleSyntax: it reads the current state, reduces it and
// posts side effects.
package org.orbitmvi.orbit.syntax.simple

import kotlinx.coroutines.Job
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost

class SimpleSyntax<S : Any, SE : Any>(internal val container: Container<S, SE>) {
    val state: S get() = container.stateFlow.value
}

suspend fun <S : Any, SE : Any> SimpleSyntax<S, SE>.reduce(reducer: SimpleContext<S>.() -> S) = container.reduce(reducer)

suspend fun <S : Any, SE : Any> SimpleSyntax<S, SE>.postSideEffect(sideEffect: SE) = container.postSideEffect(sideEffect)

fun <S : Any, SE : Any> ContainerHost<S, SE>.intent(transformer: suspend SimpleSyntax<S, SE>.() -> Unit): Job =
    container.intent(transformer)
