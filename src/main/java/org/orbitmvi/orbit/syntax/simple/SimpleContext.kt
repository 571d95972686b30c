package org.orbitmvi.orbit.syntax.simple

/** What an Orbit reducer sees: the current state. */
class SimpleContext<S : Any>(val state: S)
