package se.synenia.media.reader.apprating

/** Marks an activity where the app may ask the user to rate it. */
interface AppRatingActivity
