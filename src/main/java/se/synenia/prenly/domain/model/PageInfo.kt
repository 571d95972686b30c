package se.synenia.prenly.domain.model

/** A page together with its index in the page list. */
data class PageInfo(val page: Page, val index: Int)
