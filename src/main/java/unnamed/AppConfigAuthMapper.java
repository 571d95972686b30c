/*
 * Maps an AppConfigResult to its auth module, falling back to a NoAuthModule with both flags false
 * when the result is an error or carries no auth module.
 */
package unnamed;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import se.synenia.prenly.domain.model.AppConfigResult;
import se.synenia.prenly.domain.model.NoAuthModule;

public final class AppConfigAuthMapper implements Function {
    public static final AppConfigAuthMapper INSTANCE = new AppConfigAuthMapper();

    @Override
    public final Object apply(Object value) {
        AppConfigResult appConfig = (AppConfigResult) value;
        Intrinsics.checkNotNullParameter(appConfig, "appConfig");

        // Any result that is not an error is cast to Success.
        return (!appConfig.isError() && ((AppConfigResult.Success) appConfig).getAppConfig().getAuth() != null) ?
                ((AppConfigResult.Success) appConfig).getAppConfig().getAuth() : new NoAuthModule(false, false);
    }
}
