package unnamed

import android.support.v4.media.session.PlaybackStateCompat
import se.synenia.media.audio.service.AudioService

/** The player's state as the app shows it. [active] while an item is loaded: loading, playing or paused. */
enum class PlaybackStatus(val active: Boolean) {
    Stopped(false),
    Closed(false),
    Loading(true),
    Playing(true),
    Paused(true),
    Error(false);

    companion object {
        /** Stopped with the service's closed flag set is Closed; skipping and buffering are Loading. */
        fun of(state: PlaybackStateCompat): PlaybackStatus = when (state.state) {
            // Seeking either way still counts as Playing; every state not listed here, such as
            // buffering, falls to Loading.
            PlaybackStateCompat.STATE_PLAYING,
            PlaybackStateCompat.STATE_FAST_FORWARDING,
            PlaybackStateCompat.STATE_REWINDING -> Playing
            PlaybackStateCompat.STATE_PAUSED -> Paused
            PlaybackStateCompat.STATE_ERROR -> Error
            // NONE and STOPPED both read the closed flag; without extras the result is Stopped.
            PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED ->
                if (state.extras?.getBoolean(AudioService.KEY_STATE_CLOSED) == true) Closed else Stopped
            else -> Loading
        }
    }
}

typealias AudioPlaybackState = PlaybackStatus
