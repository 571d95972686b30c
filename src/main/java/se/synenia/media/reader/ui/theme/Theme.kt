package se.synenia.media.reader.ui.theme

/** The initializer of a lazy this file holds (ServiceFactory); what it builds is not in the first commit. */
fun lazyInit(): Any = Any()
