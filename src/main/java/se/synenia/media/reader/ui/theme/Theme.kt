package se.synenia.media.reader.ui.theme

/** The initializer of a lazy value of this file, run through ServiceFactory; it builds a plain placeholder object. */
fun lazyInit(): Any = Any()
