/*
 * An AppRatingStorage holding a Context, with no members of its own.
 */
package se.synenia.media.reader.apprating

import android.content.Context

class PrenlyAppRatingStorage(private val context: Context) : AppRatingStorage
