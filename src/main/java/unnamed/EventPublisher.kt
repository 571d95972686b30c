package unnamed

import se.synenia.prenly.domain.model.User

/**
 * The events the repository announces to the rest of the app.
 */
interface EventPublisher {
    fun postNoInternetConnection()
    fun postNoInternetConnectionAutoDetermine()
    /**
     * Called with each link RpcResultMapper decodes, before the mapper returns it.
     */
    fun postSharingUrl(sharingLink: String)
    fun postUserInfoUpdated(user: User)
    fun postUserTokenUpdatedEvent(token: String)
}
