package se.synenia.media.reader.replica.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import se.synenia.media.reader.replica.screens.state.ReplicaScreenAction
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessor
import se.synenia.media.reader.replica.screens.state.ReplicaScreenSideEffect
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.replica.screens.state.process
import unnamed.ReplicaDataProvider

/**
 * The replica reader's state: every action goes through the processor. The screen's Init action
 * (params) is processed when the view model is made.
 */
class ReplicaViewModel(
    private val replicaDataProvider: ReplicaDataProvider,
    params: Params,
    private val processor: ReplicaScreenActionProcessor,
) : ViewModel(), ContainerHost<ReplicaScreenState, ReplicaScreenSideEffect> {

    /** What the screen was opened with. */
    data class Params(val init: ReplicaScreenAction.Init)

    /**
     * The state starts as Loading. Because the container runs in viewModelScope, its work stops
     * when the view model is cleared.
     */
    override val container = Container<ReplicaScreenState, ReplicaScreenSideEffect>(ReplicaScreenState.Loading, viewModelScope)

    init {
        /**
         * This runs once per view model instance, before the screen can send any action of its
         * own.
         */
        process(params.init)
    }

    /**
     * Returns the job for this one action, so a caller can wait for it or cancel it.
     */
    fun process(action: ReplicaScreenAction): Job = process(processor, action)
}
