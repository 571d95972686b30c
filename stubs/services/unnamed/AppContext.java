package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the app measurement service's context (Google's measurement library is not served
 * here), holding what BundleStore calls: the app's preferences, the feature flags read from them,
 * and a logger.
 */
public final class AppContext {
    public final Context context;

    public AppContext(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    public Config getConfig() {
        return new Config();
    }

    public Logger getLogger() {
        return new Logger();
    }

    /** Flags are on or off as the preferences say, else as their default. */
    public final class Config {
        public boolean isEnabled(String appId, FeatureFlags flag) {
            return getPreferences().getBoolean(flag.name, flag.defaultValue);
        }
    }

    public static final class Logger {
        public final LogWriter warn = new LogWriter("AppContext");
    }
}
