/*
 * Checks AppConfigAuthMapper, which takes the auth module out of an app config result. A success
 * with an auth gives that auth. A success without one, and an error, both give NoAuthModule(false,
 * false).
 */
package unnamed

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.AppConfigResult
import se.synenia.prenly.domain.model.AppConfigSettings
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.NoAuthModule
import se.synenia.prenly.domain.model.UserPass
import se.synenia.prenly.domain.reporting.model.Statistics

class AppConfigAuthMapperTest {
    /**
     * Every other field is empty, false or a default, so only auth varies between cases.
     */
    private fun success(auth: Auth?) = AppConfigResult.Success(AppConfig(
        null, null, Date(0), auth, NoCmp(), null, false, null, false, null, null, null, null, listOf(), listOf(),
        listOf(), null, Statistics(listOf()), null, AppConfigSettings(null), false, null, null, null, null, false,
    ))

    @Test
    fun givesTheConfigsAuthOrNoAuthModule() {
        assertEquals(UserPass(true, true), AppConfigAuthMapper.INSTANCE.apply(success(UserPass(true, true))))
        assertEquals(NoAuthModule(false, false), AppConfigAuthMapper.INSTANCE.apply(success(null)))
        assertEquals(NoAuthModule(false, false), AppConfigAuthMapper.INSTANCE.apply(AppConfigResult.Error(RuntimeException())))
    }
}
