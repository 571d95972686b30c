package se.synenia.media.reader.widget.startpage

/**
 * Builds a text from a template whose {key} placeholders are filled by fetchers. A fetcher may answer
 * at once or later, on any thread; when every placeholder that has a fetcher got its value, the done
 * listener gets the text. Placeholders without a fetcher stay as written.
 */
open class CustomStringBuilder(private val template: String) {

    fun interface Fetcher {
        fun fetch(fetchCallback: FetchCallback)
    }

    fun interface FetchCallback {
        fun onFetched(value: String)
    }

    fun interface OnDoneListener {
        fun onDone(text: String)
    }

    private val fetchers = LinkedHashMap<String, Fetcher>()

    fun addFetcher(key: String, fetcher: Fetcher): CustomStringBuilder {
        fetchers[key] = fetcher
        return this
    }

    fun build(listener: OnDoneListener) {
        val keys = PLACEHOLDER.findAll(template).map { it.groupValues[1] }.filter { it in fetchers }.toSet()
        if (keys.isEmpty()) {
            listener.onDone(template)
            return
        }
        val build = Build(template, keys, listener)
        for (key in keys) {
            fetchers.getValue(key).fetch(StartPageCallbacks(Context(build, key), 0))
        }
    }

    /** One placeholder of one build, waiting for its value. */
    class Context internal constructor(private val build: Build, private val key: String) {
        companion object {
            @JvmStatic
            fun handleFetched(context: Context, value: String) = context.build.put(context.key, value)
        }
    }

    internal class Build(
        private val template: String,
        private val keys: Set<String>,
        private val listener: OnDoneListener,
    ) {
        private val values = HashMap<String, String>()

        @Synchronized
        fun put(key: String, value: String) {
            if (values.containsKey(key)) return
            values[key] = value
            if (values.size == keys.size) {
                listener.onDone(PLACEHOLDER.replace(template) { values[it.groupValues[1]] ?: it.value })
            }
        }
    }

    companion object {
        private val PLACEHOLDER = Regex("\\{([a-z_]+)\\}")
    }
}
