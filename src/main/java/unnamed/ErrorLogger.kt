package unnamed

import android.util.Log

/** App-wide error log on android.util.Log. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    @JvmOverloads
    fun logError(throwable: Throwable? = null) {
        Log.e(TAG, "error", throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logWarning(throwable: Throwable? = null) {
        Log.w(TAG, "warning", throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun logException(throwable: Throwable? = null) {
        Log.e(TAG, "exception", throwable)
    }
}
