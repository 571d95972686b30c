package se.synenia.media.reader.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A small event bus: post(event) calls, on every registered subscriber, each public method named
 * onEvent or onEventMainThread whose one parameter accepts the event. onEvent runs on the posting
 * thread, onEventMainThread on the main thread (at once when posted from it).
 */
class EventBus {
    /**
     * Copy-on-write, so post iterates a snapshot and handlers may register or unregister during a
     * post.
     */
    private val subscribers = CopyOnWriteArrayList<Any>()

    fun register(subscriber: Any) {
        if (!isRegistered(subscriber)) {
            subscribers.add(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        // Matching is by identity, as in register, so equal but distinct subscribers stay
        // separate.
        subscribers.removeIf { it === subscriber }
    }

    /** Nothing in the app posts sticky events, so there is none to remove. */
    @Suppress("UNUSED_PARAMETER")
    fun removeStickyEvent(event: Any) = Unit

    fun isRegistered(subscriber: Any): Boolean = subscribers.any { it === subscriber }

    fun post(event: Any) {
        for (subscriber in subscribers) {
            // Only public methods are listed, inherited ones included. A handler whose parameter
            // is a supertype of the event also receives it.
            for (method in subscriber.javaClass.methods) {
                if (method.parameterTypes.size != 1 || !method.parameterTypes[0].isInstance(event)) continue
                when {
                    // onEventMainThread posted from the main thread runs at once, like onEvent. An
                    // exception from a handler run at once reaches the poster and skips the
                    // remaining handlers.
                    method.name == "onEvent" ||
                        method.name == "onEventMainThread" && Looper.myLooper() == Looper.getMainLooper() ->
                        method.invoke(subscriber, event)
                    method.name == "onEventMainThread" -> mainHandler.post { method.invoke(subscriber, event) }
                }
            }
        }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Each bus is created on first use and kept for the life of the process.
         */
        private val buses = ConcurrentHashMap<String, EventBus>()

        @JvmStatic
        fun getDefault(): EventBus = get("default")

        /** A separate bus per name, e.g. get("replica") for the replica screens. */
        @JvmStatic
        fun get(name: String): EventBus = buses.getOrPut(name) { EventBus() }
    }
}
