/*
 * Binds the connection-error panel, with its title, message, retry button and my-content button.
 * It can be built from a fresh inflation or from a view that already exists, such as an include
 * inside another layout. Both inflate overloads end in bind, so every instance's fields come from
 * one findViewById pass over the root.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.synenia.media.reader.R;

/** View binding of dialog_connection_error.xml (written by hand: no view binding generation here). */
public final class DialogConnectionErrorBinding {
    private final LinearLayout rootView;
    public final TextView connectionErrorTitle;
    public final TextView connectionErrorMessage;
    public final Button connectionErrorRetryButton;
    public final Button connectionErrorMyContentButton;

    /**
     * Only bind calls this, so every instance is built from a single lookup pass.
     */
    private DialogConnectionErrorBinding(LinearLayout rootView, TextView connectionErrorTitle,
            TextView connectionErrorMessage, Button connectionErrorRetryButton, Button connectionErrorMyContentButton) {
        this.rootView = rootView;
        this.connectionErrorTitle = connectionErrorTitle;
        this.connectionErrorMessage = connectionErrorMessage;
        this.connectionErrorRetryButton = connectionErrorRetryButton;
        this.connectionErrorMyContentButton = connectionErrorMyContentButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogConnectionErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogConnectionErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself. When parent is given, it still supplies
        // layout params; the view is then added by hand when asked.
        View root = inflater.inflate(R.layout.dialog_connection_error, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout, or the cast throws. Any child id not found under it leaves
     * the matching field null.
     */
    public static DialogConnectionErrorBinding bind(View rootView) {
        return new DialogConnectionErrorBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.connection_error_title),
                rootView.findViewById(R.id.connection_error_message),
                rootView.findViewById(R.id.connection_error_retry_button),
                rootView.findViewById(R.id.connection_error_my_content_button));
    }
}
