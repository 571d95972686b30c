package se.synenia.media.reader.apprating

/** Where the app-rating state is kept. */
interface AppRatingStorage
