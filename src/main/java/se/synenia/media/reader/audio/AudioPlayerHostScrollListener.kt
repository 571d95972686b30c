package se.synenia.media.reader.audio

import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter

/** Hides the audio player while the content scrolls down and brings it back when it scrolls up. */
class AudioPlayerHostScrollListener(private val audioPlayerView: AudioPlayerView) : StartPageAdapter.OnStarPageFragmentContentScrolled {
    private var lastScrollY = 0

    override fun onScrolled(scrollY: Int) {
        // An unchanged scrollY leaves the player as it is. Because lastScrollY starts at 0, the
        // first positive scroll hides it.
        if (scrollY > lastScrollY) audioPlayerView.animateHide() else if (scrollY < lastScrollY) audioPlayerView.animateAppear()
        lastScrollY = scrollY
    }
}
