package unnamed

import io.reactivex.functions.Consumer
import se.synenia.media.reader.utils.Preferences
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO

/**
 * Keeps the token a login returned (kind 0: username and password, 1: authorization code) and
 * announces it.
 */
class AuthTokenConsumer(
    private val repository: PrenlyRepositoryImpl,
    val kind: Int,
) : Consumer<AuthenticateAccessTokenResponseTO> {

    /**
     * The token is stored before the event is posted, so a listener that reads Preferences sees
     * the new one. kind is not read here.
     */
    override fun accept(response: AuthenticateAccessTokenResponseTO) {
        Preferences.setPrenlyToken(response.accessToken)
        repository.eventBusProvider.postUserTokenUpdatedEvent(response.accessToken)
    }
}
