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

    /** The calls below carry no message of their own; they log what they are given. */
    @JvmStatic
    fun debug(vararg values: Any?) {
        // Values are joined with ", ", and null prints as "null".
        Log.d(TAG, values.joinToString())
    }

    @JvmStatic
    fun info(vararg values: Any?) {
        Log.i(TAG, values.joinToString())
    }

    @JvmStatic
    fun warn(vararg values: Any?) {
        Log.w(TAG, values.joinToString())
    }

    @JvmStatic
    fun error(vararg values: Any?) {
        Log.e(TAG, values.joinToString())
    }

    @JvmStatic
    fun e(vararg values: Any?) = error(*values)

    @JvmStatic
    @JvmOverloads
    fun logException(throwable: Throwable? = null) {
        Log.e(TAG, "exception", throwable)
    }
}
