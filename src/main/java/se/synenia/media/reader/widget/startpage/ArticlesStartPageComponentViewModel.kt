package se.synenia.media.reader.widget.startpage

class ArticlesStartPageComponentViewModel {

    companion object {
        /** The initializer ServiceFactory gives a lazy of this class: a plain object. */
        @JvmStatic
        fun lazyInit(): Any = Any()
    }
}
