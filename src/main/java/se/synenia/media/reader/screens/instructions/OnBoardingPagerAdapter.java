/*
 * Supplies the onboarding help pager with six pages: five fixed title/image/description slides,
 * then one last slide whose content is chosen only when its fragment is built. The constructor
 * builds an ordered list of FragmentFactory objects once. getCount reports the list's size, and
 * getItem asks the factory at that position for a new OnBoardingPageFragment.
 * SimpleIntroFragmentFactory just holds three resource ids. SearchIntroFragmentFactory reads the
 * app configuration on each call and shows the search slide when archive search is enabled,
 * otherwise the offline-reading slide.
 */
package se.synenia.media.reader.screens.instructions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.fragment.OnBoardingPageFragment;
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory;
import se.synenia.prenly.domain.model.AppConfig;

import androidx.fragment.app.FragmentPagerAdapter;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed after construction. List order is swipe order, so position 0 is the navigation slide
     * and position 5 is the search/offline slide.
     */
    private final List<FragmentFactory> introSlideFactories;

    public OnBoardingPagerAdapter(FragmentManager fragmentManager) {
        // The behavior value 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so
        // only the visible page reaches the resumed lifecycle state.
        super(fragmentManager, 1);
        introSlideFactories = createIntroFactories();
    }

    /**
     * The order of the add calls sets the page order. Adding or removing an entry changes getCount
     * without any other edit.
     */
    private List<FragmentFactory> createIntroFactories() {
        List<FragmentFactory> factories = new ArrayList<>();
        factories.add(new SimpleIntroFragmentFactory(R.string.help_title_replica_navigation, se.synenia.media.reader.R.drawable.help_navigate_paper_view, R.string.help_description_replica_navigation));
        factories.add(new SimpleIntroFragmentFactory(R.string.help_title_replica_overview, se.synenia.media.reader.R.drawable.help_overview_paper_view, R.string.help_description_replica_overview));
        factories.add(new SimpleIntroFragmentFactory(R.string.help_title_adapted_reading, se.synenia.media.reader.R.drawable.help_adapted_reading, R.string.help_description_adapted_reading));
        factories.add(new SimpleIntroFragmentFactory(R.string.help_title_text_settings, se.synenia.media.reader.R.drawable.help_text_settings, R.string.help_description_text_settings));
        factories.add(new SimpleIntroFragmentFactory(R.string.help_title_article_list, se.synenia.media.reader.R.drawable.help_article_list, R.string.help_description_article_list));
        // The last page's resources are not fixed here; SearchIntroFragmentFactory picks them
        // inside createFragment.
        factories.add(new SearchIntroFragmentFactory());
        return factories;
    }

    @Override
    public int getCount() {
        return introSlideFactories.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be 0 to getCount()-1, or List.get throws IndexOutOfBoundsException. Each
        // call builds a fresh fragment; the pager calls this only when it holds no stored fragment
        // for that position.
        return introSlideFactories.get(position).createFragment();
    }

    public interface FragmentFactory {
        Fragment createFragment();
    }

    public static class SimpleIntroFragmentFactory implements FragmentFactory {
        private final int titleRes;
        private final int drawableRes;
        private final int descriptionRes;

        public SimpleIntroFragmentFactory(int titleRes, int drawableRes, int descriptionRes) {
            this.titleRes = titleRes;
            this.drawableRes = drawableRes;
            this.descriptionRes = descriptionRes;
        }

        @Override
        public Fragment createFragment() {
            return OnBoardingPageFragment.createInstance(titleRes, drawableRes, descriptionRes);
        }
    }

    public static class SearchIntroFragmentFactory implements FragmentFactory {
        /**
         * Private, so only code inside OnBoardingPagerAdapter can create it.
         */
        private SearchIntroFragmentFactory() {
        }

        @Override
        public Fragment createFragment() {
            // Read on every call, so a configuration change made before a page is built shows up
            // in that page.
            AppConfig configuration = ConfigurationRepositoryFactory.INSTANCE.getRepo().getAppConfig();
            int titleRes;
            int drawableRes;
            int descriptionRes;
            // A null configuration takes the offline-reading branch, just like archive search
            // being disabled.
            if (configuration != null && configuration.isArchiveSearchEnabled()) {
                titleRes = R.string.help_title_search;
                drawableRes = se.synenia.media.reader.R.drawable.help_search;
                descriptionRes = R.string.help_description_search;
            } else {
                titleRes = R.string.help_title_available_offline;
                drawableRes = se.synenia.media.reader.R.drawable.help_saved_offline;
                descriptionRes = R.string.help_description_available_offline;
            }
            return OnBoardingPageFragment.createInstance(titleRes, drawableRes, descriptionRes);
        }
    }

}
