/*
 * Binds one articles block of the start page: a header, a description, a list container and a
 * message text. Both inflate overloads end in bind, which looks up each child once by id. The
 * block can also be bound to an existing view.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.synenia.media.reader.R;

/** View binding of start_page_component_articles.xml. */
public final class StartPageComponentArticlesBinding {
    private final LinearLayout rootView;
    public final TextView articlesHeader;
    public final TextView articlesDescription;
    public final LinearLayout articlesList;
    public final TextView articlesMessage;

    private StartPageComponentArticlesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.articlesHeader = rootView.findViewById(R.id.articles_header);
        this.articlesDescription = rootView.findViewById(R.id.articles_description);
        // articlesList is a plain LinearLayout, so callers add each article's row view to it
        // themselves.
        this.articlesList = rootView.findViewById(R.id.articles_list);
        this.articlesMessage = rootView.findViewById(R.id.articles_message);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static StartPageComponentArticlesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StartPageComponentArticlesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only when attachToParent is true.
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.start_page_component_articles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StartPageComponentArticlesBinding bind(View rootView) {
        // rootView must be a LinearLayout, or the cast throws.
        return new StartPageComponentArticlesBinding((LinearLayout) rootView);
    }
}
