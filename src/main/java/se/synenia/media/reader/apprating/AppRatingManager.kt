package se.synenia.media.reader.apprating

/** Decides when the app asks for a rating; created when Koin starts. */
interface AppRatingManager
