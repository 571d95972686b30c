// A stand-in for Orbit MVI (org.orbit-mvi:orbit-core; see Container.kt for why): only the part the
// app uses. A reducer gets a SimpleContext holding the current state and returns the next state.
package org.orbitmvi.orbit.syntax.simple

class SimpleContext<S : Any>(val state: S)
