/*
 * Looks up the start page's tab bar, view pager, audio player, splash screen and no-config panel
 * once, straight after inflation, so callers can reach them as fields. The included no-config
 * panel gets its own nested binding.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import se.synenia.media.reader.R;
import se.synenia.media.reader.audio.AudioPlayerView;

/** View binding of layout activity_start_page (written by hand: no view-binding generator in this build). */
public final class ActivityStartPageBinding {
	private final FrameLayout rootView;
	public final LinearLayout tabBar;
	public final ViewPager2 viewPager;
	public final AudioPlayerView audioPlayer;
	public final View splashScreen;
	public final ViewNoAppConfigBinding noAppConfigView;

	private ActivityStartPageBinding(FrameLayout rootView) {
		this.rootView = rootView;
		this.tabBar = rootView.findViewById(R.id.tab_bar);
		this.viewPager = rootView.findViewById(R.id.view_pager);
		this.audioPlayer = rootView.findViewById(R.id.audio_player);
		this.splashScreen = rootView.findViewById(R.id.splash_screen);
		// The no_app_config_view child must be a LinearLayout, because ViewNoAppConfigBinding.bind
		// casts it before looking up the panel's text views.
		this.noAppConfigView = ViewNoAppConfigBinding.bind(rootView.findViewById(R.id.no_app_config_view));
	}

	public FrameLayout getRoot() {
		return rootView;
	}

	public static ActivityStartPageBinding inflate(LayoutInflater inflater) {
		// Inflating with no parent drops the root's layout_ attributes. The caller then sets the
		// root as content or adds it to a container itself.
		return new ActivityStartPageBinding((FrameLayout) inflater.inflate(R.layout.activity_start_page, null, false));
	}
}
