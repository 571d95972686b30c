/*
 * Binds the panel shown when there is no app configuration, with its three texts. It is only built
 * through bind on an existing view, usually the include inside the start page activity.
 */
package se.synenia.media.reader.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.synenia.media.reader.R;

/** View binding of layout view_no_app_config (written by hand: no view-binding generator in this build). */
public final class ViewNoAppConfigBinding {
	private final LinearLayout rootView;
	public final TextView noInternetText;
	public final TextView retryInstructionsText;
	public final TextView retryText;

	private ViewNoAppConfigBinding(LinearLayout rootView) {
		this.rootView = rootView;
		this.noInternetText = rootView.findViewById(R.id.no_internet_text);
		this.retryInstructionsText = rootView.findViewById(R.id.retry_instructions_text);
		this.retryText = rootView.findViewById(R.id.retry_text);
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	/**
	 * view must be a LinearLayout, or the cast throws. Children missing from it leave their field
	 * null.
	 */
	public static ViewNoAppConfigBinding bind(View view) {
		return new ViewNoAppConfigBinding((LinearLayout) view);
	}
}
