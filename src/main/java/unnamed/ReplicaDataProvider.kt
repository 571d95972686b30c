package unnamed

/**
 * What the replica reader's view model is given besides its parameters and its action processor;
 * the view model asks nothing of it yet.
 */
interface ReplicaDataProvider

/** The app's ReplicaDataProvider (Koin binds it). */
class DefaultReplicaDataProvider : ReplicaDataProvider
