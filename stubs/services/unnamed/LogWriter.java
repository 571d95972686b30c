package unnamed;

import android.util.Log;

/**
 * Stand-in for the measurement service's logger: writes warnings to the Android log.
 */
public final class LogWriter {
    public final String tag;

    public LogWriter(String tag) {
        this.tag = tag;
    }

    public void logMessage(String message) {
        Log.w(tag, message);
    }

    public void logValue(Object value, String message) {
        Log.w(tag, message + ": " + value);
    }
}
