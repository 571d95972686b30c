/*
 * Implements AppRatingManager from the application, a dispatcher provider and the rating storage,
 * with no members of its own.
 */
package se.synenia.media.reader.apprating

import android.app.Application
import unnamed.DispatcherProvider

class PrenlyAppRatingManager(
    private val application: Application,
    private val dispatcherProvider: DispatcherProvider,
    private val storage: AppRatingStorage,
) : AppRatingManager
