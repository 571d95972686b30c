/*
 * Links Robolectric's MediaSession and MediaController shadows through two lists held in the
 * session shadow's companion. A session joins its list when its flags are set, and a controller
 * joins its list when it registers a callback. Lookups match the session token by identity.
 * Session setters push metadata and queue to the linked controllers' shadows and callbacks.
 * Controller commands and transport controls call the session's binder stub with this process's
 * pid and uid. The resetter empties both lists.
 */
package se.synenia.media.reader.audio

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.os.ResultReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers

/*
 * Robolectric's framework media sessions and controllers do not reach each other: on a device the
 * system's session service links them. These shadows link them in-process: transport controls and
 * commands go to the session's callback, and the session's metadata, queue and flags reach its
 * controllers.
 */

@Implements(MediaSession::class)
class LinkedShadowMediaSession : ShadowMediaSession() {
    /**
     * The real MediaSession this shadow stands behind, injected by Robolectric.
     */
    @RealObject
    private lateinit var session: MediaSession
    /**
     * Last queue given to setQueue, read back by every linked controller's getQueue; null until
     * set.
     */
    var sessionQueue: List<MediaSession.QueueItem>? = null
    /**
     * Kept as Long because the controller's getFlags returns Long: setFlags(3) stores 3L.
     */
    var sessionFlags = 0L

    @Implementation
    protected fun setFlags(flags: Int) {
        sessionFlags = flags.toLong()
        // This is the only place a session is registered, so sessionOf fails for a session whose
        // flags were never set; the membership check keeps single() from finding it twice.
        if (session !in sessions) sessions += session
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        controllers(session).forEach { controller ->
            val shadow = Shadow.extract<ShadowMediaController>(controller)
            // The shadow's metadata is set before callbacks fire, so a callback reading the
            // controller's metadata sees the new value.
            shadow.setMetadata(metadata)
            shadow.callbacks.forEach { it.onMetadataChanged(metadata) }
        }
    }

    @Implementation
    protected fun setQueue(queue: List<MediaSession.QueueItem>?) {
        // Stored before notifying, so a callback that calls getQueue gets this list.
        sessionQueue = queue
        controllers(session).forEach { controller ->
            Shadow.extract<ShadowMediaController>(controller).callbacks.forEach { it.onQueueChanged(queue) }
        }
    }

    companion object {
        /**
         * Static, so entries outlive a single shadow instance until resetLinks runs.
         */
        val sessions = mutableListOf<MediaSession>()
        val controllers = mutableListOf<MediaController>()

        /**
         * Tokens are compared with ===, so only the same token object links a controller to a
         * session.
         */
        fun controllers(session: MediaSession) = controllers.filter { it.sessionToken === session.sessionToken }

        /**
         * single() throws when no registered session, or more than one, holds the controller's
         * token.
         */
        fun sessionOf(controller: MediaController): MediaSession = sessions.single { it.sessionToken === controller.sessionToken }

        /** The session's binder for calls from controllers, as the system's session service would use it. */
        fun callbacksOf(controller: MediaController): MediaSession.CallbackStub =
            ReflectionHelpers.getField(sessionOf(controller), "mCbStub")

        /**
         * Robolectric calls this between tests, so no links leak into the next test.
         */
        @Resetter
        @JvmStatic
        fun resetLinks() {
            sessions.clear()
            controllers.clear()
        }
    }
}

@Implements(MediaController::class)
class LinkedShadowMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        super.registerCallback(callback, handler)
        // A controller is linked only once a callback is registered; one without callbacks
        // receives no pushed metadata or queue.
        if (controller !in LinkedShadowMediaSession.controllers) LinkedShadowMediaSession.controllers += controller
    }

    @Implementation
    protected fun getQueue(): List<MediaSession.QueueItem>? = session().sessionQueue

    /**
     * Throws through sessionOf if the session never set its flags.
     */
    @Implementation
    protected fun getFlags(): Long = session().sessionFlags

    @Implementation
    protected fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
        // Passes the controller's package name and this process's pid and uid as the calling
        // identity.
        LinkedShadowMediaSession.callbacksOf(controller).onCommand(controller.packageName, Process.myPid(), Process.myUid(), command, args, cb)
    }

    /**
     * The real session is found by token, then its linked shadow is extracted.
     */
    private fun session(): LinkedShadowMediaSession = Shadow.extract(LinkedShadowMediaSession.sessionOf(controller))
}

@Implements(MediaController.TransportControls::class)
class LinkedShadowTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    private fun send(call: MediaSession.CallbackStub.(String, Int, Int) -> Unit) {
        // "this$0" is the reference the inner TransportControls keeps to its enclosing
        // MediaController.
        val controller: MediaController = ReflectionHelpers.getField(controls, "this$0")
        // The block runs with the stub as receiver and gets package name, pid and uid, as every
        // control below uses it.
        LinkedShadowMediaSession.callbacksOf(controller).call(controller.packageName, Process.myPid(), Process.myUid())
    }

    @Implementation
    protected fun play() = send { p, pid, uid -> onPlay(p, pid, uid) }

    @Implementation
    protected fun pause() = send { p, pid, uid -> onPause(p, pid, uid) }

    @Implementation
    protected fun stop() = send { p, pid, uid -> onStop(p, pid, uid) }

    @Implementation
    protected fun seekTo(pos: Long) = send { p, pid, uid -> onSeekTo(p, pid, uid, pos) }

    @Implementation
    protected fun skipToNext() = send { p, pid, uid -> onNext(p, pid, uid) }

    @Implementation
    protected fun skipToPrevious() = send { p, pid, uid -> onPrevious(p, pid, uid) }

    /**
     * A queue item id is delivered as onSkipToTrack.
     */
    @Implementation
    protected fun skipToQueueItem(id: Long) = send { p, pid, uid -> onSkipToTrack(p, pid, uid, id) }

    @Implementation
    protected fun playFromMediaId(mediaId: String, extras: Bundle?) =
        send { p, pid, uid -> onPlayFromMediaId(p, pid, uid, mediaId, extras) }

    @Implementation
    protected fun sendCustomAction(action: String, args: Bundle?) =
        send { p, pid, uid -> onCustomAction(p, pid, uid, action, args) }
}
