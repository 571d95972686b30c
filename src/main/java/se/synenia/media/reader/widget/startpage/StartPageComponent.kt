package se.synenia.media.reader.widget.startpage

/** One part of the home page as StartPageView holds it. */
interface StartPageComponent {
    /** Stops loading and lets go of subscriptions; the view is not used afterwards. */
    fun destroy() {}

    /** Fetches again the images that could not be had before. */
    fun reloadThumbnailsIfNeeded() {}
}
