package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import se.synenia.media.reader.R;

/** View binding of dialog_connection_error.xml. */
public final class DialogConnectionErrorBinding {
    private final LinearLayout rootView;

    private DialogConnectionErrorBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogConnectionErrorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_connection_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogConnectionErrorBinding bind(View rootView) {
        return new DialogConnectionErrorBinding((LinearLayout) rootView);
    }
}
