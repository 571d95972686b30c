/*
 * Binds the start page fragment's layout, whose root is a StartPageView. It looks up the scroll
 * view, the title-picker button and a margin view. The included connection-error panel is bound
 * through DialogConnectionErrorBinding, so its buttons are reached as noInternetHolder's fields.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import se.synenia.media.reader.R;
import se.synenia.media.reader.widget.startpage.StartPageView;

/** View binding of fragment_start_page.xml. */
public final class FragmentStartPageBinding {
    private final StartPageView rootView;
    public final ScrollView scrollView;
    public final DialogConnectionErrorBinding noInternetHolder;
    public final Button userTitlePickerButton;
    public final View buttonStartMargin;

    private FragmentStartPageBinding(StartPageView rootView) {
        this.rootView = rootView;
        this.scrollView = rootView.findViewById(R.id.scroll_view);
        // no_internet_holder must be the LinearLayout root of the included connection-error
        // layout, because the nested bind casts it.
        this.noInternetHolder = DialogConnectionErrorBinding.bind(rootView.findViewById(R.id.no_internet_holder));
        this.userTitlePickerButton = rootView.findViewById(R.id.user_title_picker_button);
        this.buttonStartMargin = rootView.findViewById(R.id.button_start_margin);
    }

    public StartPageView getRoot() {
        return rootView;
    }

    public static FragmentStartPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentStartPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so parent only supplies layout params. It is added by
        // hand when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_start_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentStartPageBinding bind(View rootView) {
        // The root must be a StartPageView, or the cast throws.
        return new FragmentStartPageBinding((StartPageView) rootView);
    }
}
