/*
 * Another name for CoroutineScope; as a typealias it is the same type and adds no behavior.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

typealias ApplicationCoroutineScope = CoroutineScope
