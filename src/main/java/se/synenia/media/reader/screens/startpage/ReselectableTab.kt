package se.synenia.media.reader.screens.startpage

/** A tab screen that reacts when its already selected tab is tapped again. */
interface ReselectableTab {
    /**
     * Called on a repeat tap of the tab already selected, not when a tab is first selected.
     */
    fun onReselected()
}
