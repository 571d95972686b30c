package se.synenia.media.reader.screens.titlepage

class TitlePageFragment {

    companion object {
        /** The initializer of a lazy this class holds (ServiceFactory); what it builds is not in the first commit. */
        @JvmStatic
        fun lazyInit(): Any = Any()
    }
}
