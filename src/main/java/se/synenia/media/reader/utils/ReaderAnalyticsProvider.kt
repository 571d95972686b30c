package se.synenia.media.reader.utils

import android.util.Log

/**
 * The repository's analytics events, written to the log.
 */
object ReaderAnalyticsProvider {
    /**
     * Every event uses this tag at info level.
     */
    private const val TAG = "ReaderAnalytics"

    fun apiTokenInvalid() {
        Log.i(TAG, "api_token_invalid")
    }

    fun purchaseValidationFailed(reason: String) {
        Log.i(TAG, "purchase_validation_failed: $reason")
    }
}
