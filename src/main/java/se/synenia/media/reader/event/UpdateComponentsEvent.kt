package se.synenia.media.reader.event

/** Posted before the start page's issue lists are fetched again, so its components refresh. */
class UpdateComponentsEvent
