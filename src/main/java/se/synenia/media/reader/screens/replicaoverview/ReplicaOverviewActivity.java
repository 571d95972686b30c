/*
 * Shows an issue's pages and interstitial ads as a grid of thumbnails, and returns the user's pick
 * to the caller as an activity result before finishing. The launch state is read by setState into
 * spreadPos and the ad fields, either from intent extras built by the two static factories or from
 * saved instance state. init then hands the selected page to the view model. In onResume the
 * activity subscribes to the view model's streams for items, bookmark state, scroll requests, open
 * effects and errors, tied to the lifecycle scope provider. The automaticScroll flag is set by the
 * layout manager's smoothScrollToPosition and cleared when scrolling goes idle, so only user
 * scrolls update the hovered bookmark.
 */
package se.synenia.media.reader.screens.replicaoverview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.koin.android.compat.ViewModelCompat;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.BaseFragmentActivity;
import se.synenia.media.reader.activity.ReadingModeActivity;
import se.synenia.media.reader.layout.CenterSmoothScroller;
import se.synenia.media.reader.replica.interstitials.InterstitialAdViewModel;
import se.synenia.media.reader.screens.replicaoverview.adapter.ReplicaOverviewAdapter;
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem;
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem;
import se.synenia.media.reader.screens.replicaoverview.effect.ErrorMessageEffect;
import se.synenia.media.reader.screens.replicaoverview.effect.OpenInterstitialAdEffect;
import se.synenia.media.reader.screens.replicaoverview.effect.OpenPageEffect;
import se.synenia.media.reader.screens.replicaoverview.state.BookmarkNavigatorState;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.ViewUtils;
import se.synenia.prenly.domain.model.Issue;
import se.synenia.prenly.domain.model.IssueIdentifier;

import androidx.lifecycle.ViewModelProvider;
import com.uber.autodispose.AutoDispose;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

public class ReplicaOverviewActivity extends BaseFragmentActivity {

  /**
   * Result extra keys. RESULT_PAGE_NUMBER carries the page id for a page pick and the ad's page
   * number for an ad pick; only a page pick sets RESULT_SPREAD_ID, and only an ad pick sets
   * RESULT_INTERSTITIAL_AD.
   */
  public static final String RESULT_SPREAD_ID = "spreadId";
  public static final String RESULT_PAGE_NUMBER = "pageId";
  public static final String RESULT_ISSUE_IDENTIFIER = "IssueIdentifier";
  public static final String RESULT_INTERSTITIAL_AD = "interstitialAd";

  public static final int REQUEST_SPREAD_POS = 2;

  /**
   * Alpha values for the bookmark arrow images, paired with enabling or disabling their buttons.
   */
  public static final float ENABLED_ALPHA_BUTTON = 1.0f;
  public static final float DISABLED_ALPHA_BUTTON = 0.5f;

  /**
   * Bundle keys used both by the factory intents and by onSaveInstanceState; setState reads them
   * back.
   */
  private static final String STATE_SPREAD_POS = "spread_pos";
  private static final String STATE_INTERSTITIAL_AD_ID = "interstitial_ad_id";
  private static final String STATE_INTERSTITIAL_AD_PAGE_NUMBER = "interstitial_ad_index";

  private ReplicaOverviewViewModel viewModel;
  private InterstitialAdViewModel interstitialAdViewModel;

  private RecyclerView recyclerView = null;
  private Boolean automaticScroll = false; // Ignore scroll events when scrolling to a selected item

  /**
   * getColumnCount divides the width in dp by twice this value, so each column needs 360 dp.
   */
  public static final int PAGETHUMB_WIDTH_DP = 180;

  private ReplicaOverviewAdapter adapter;
  private TextView partLabel;
  private View browseButton;
  private View nextBookmarkImage;
  private View previousBookmarkImage;
  private View previousBookmarkButton;
  private View nextBookmarkButton;
  private View backButton;

  /**
   * Filled from the state bundle in setState and written back in onSaveInstanceState.
   */
  private final ReadingModeActivity.IssueContainer issueContainer = new ReadingModeActivity.IssueContainer();

  /**
   * Stays -1 when no state bundle was given, which makes init skip its initial scroll.
   * interstitialAdPageNumber means something only while interstitialAdId is non-null.
   */
  public int spreadPos = -1;
  public String interstitialAdId = null;
  public int interstitialAdPageNumber = 0;

  /**
   * Reports the bookmark of the item the user has scrolled to. Programmatic scrolls are skipped
   * through automaticScroll.
   */
  private RecyclerView.OnScrollListener createScrollListener(GridLayoutManager layoutManager) {
    return new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Every smooth scroll ends in the idle state, so clearing the flag here lets later user
        // scrolls be reported again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          automaticScroll = false;
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Ignore the scroll if automatic scroll is set
        if (automaticScroll) {
          return;
        }

        // Each of these can be RecyclerView.NO_POSITION (-1); when no item is completely visible,
        // the check before getItemAt skips the update.
        int firstVisiblePosition  = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition   = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstPartiallyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastPartiallyVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // When several items are completely visible, take the first, the last or the middle one
        if (firstVisiblePosition != lastVisiblePosition) {
          // Example: completely visible 0..3 keeps 0 at the list top. If the last completely
          // visible item is the last item, that last one is used. Otherwise, for partially visible
          // 3..10, (3 + 10) / 2 = 6, because integer division rounds down.
          if (firstVisiblePosition == 0) {
            firstVisiblePosition = 0;
          } else if (lastVisiblePosition == adapter.getItemCount() - 1) {
            firstVisiblePosition = lastVisiblePosition;
          } else {
            firstVisiblePosition = (firstPartiallyVisiblePosition + lastPartiallyVisiblePosition) / 2;
          }
        }

        if (firstVisiblePosition >= 0) {
          OverviewItem item = adapter.getItemAt(firstVisiblePosition);
          // Items without a bookmark leave the hovered bookmark unchanged.
          if(item != null && item.getBookmark() != null) {
            viewModel.updateBookmarkHovered(item.getBookmark());
          }
        }
      }
    };

  }

  /**
   * Returns Unit.INSTANCE so the method reference matches the adapter's Kotlin function type.
   */
  private Unit onInterstitialAdClicked(InterstitialAdItem interstitialAdItem) {
    viewModel.interstitialAdClicked(interstitialAdItem);
    return Unit.INSTANCE;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    viewModel = new ViewModelProvider(this).get(ReplicaOverviewViewModel.class);

    interstitialAdViewModel = ViewModelCompat.getViewModel(this, InterstitialAdViewModel.class);

    setContentView(R.layout.activity_replica_overview);

    // Saved state wins over the launch extras, so recreation restores the saved position rather
    // than the original one.
    setState((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);

    recyclerView = this.findViewById(R.id.replica_overview_recyclerview);
    setupOverviewList();

    backButton = this.findViewById(R.id.back_button);

    partLabel = findViewById(R.id.part_name_label);
    nextBookmarkButton = this.findViewById(R.id.nextSpreadView);
    previousBookmarkButton = this.findViewById(R.id.prevSpreadView);
    browseButton = findViewById(R.id.replica_overview_browse_holder);
    nextBookmarkImage = findViewById(R.id.icSpreadNext);
    previousBookmarkImage = findViewById(R.id.icSpreadPrev);

    // Set click listeners
    previousBookmarkButton.setOnClickListener(v -> onPreviousBookmarkClicked(v));
    nextBookmarkButton.setOnClickListener(v -> onNextBookmarkClicked(v));

    View rootView = this.findViewById(R.id.replica_overview_layout);

    // Recomputes the span count from the root view's actual width on every layout change.
    // setSpanCount is called even when the count is unchanged.
    rootView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

    // The "replica" bus registration lasts from onCreate to onDestroy; the default bus is
    // registered only between onResume and onPause.
    EventBus.get("replica").register(this);
    init();
  }

  @Override
  public void onResume() {
    super.onResume();

    recyclerView.invalidate();

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // sample passes on only the latest list in each 250 ms window, timed on the computation
    // scheduler, so bursts of item updates reach the adapter at most about four times a second.
    Observable<List<OverviewItem>> throttleItems = viewModel.itemsStream.sample(250L, TimeUnit.MILLISECONDS, Schedulers.computation());

    // Update item list
    throttleItems.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::updateItems);

    // Unthrottled, so selection changes can scroll right away. scrollToSelectedItem guards with
    // getItemCount because the adapter may still hold an older, shorter list.
    viewModel.itemsStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::scrollToSelectedItem);

    viewModel.bookmarkStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::updatePartLabel);

    viewModel.goToBookmarkEventStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::scrollToPosition);

    viewModel.openReplicaPageStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::onOpenPage);

    viewModel.openInterstitialAdStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::onOpenInterstitialAd);

    viewModel.errorMessageStream.as(AutoDispose.autoDisposable(getLifecycleScopeProvider()))
        .subscribe(this::onErrorMessage);

  }

  /**
   * Example: if pxToDp returns 800, 800 / 360.0 = 2.22 truncates to 2 columns. Any width under 360
   * dp gives 0, which becomes 1.
   */
  private int getColumnCount(int widthInPixels) {
    // Make sure there is always at least one column.
    int columnCount = (int) (ViewUtils.pxToDp(widthInPixels) / (PAGETHUMB_WIDTH_DP * 2.0));
    return columnCount > 0 ? columnCount : 1;
  }

  /**
   * Called from onCreate and onNewIntent. An interstitial ad id takes priority over spreadPos when
   * choosing the selected page.
   */
  private void init() {
      ReplicaOverviewViewModel.SelectedPage selectedPage;
      // setState clears interstitialAdId when the state carries no ad, so a later intent with
      // only a spread position selects that spread.
      if(interstitialAdId != null) {
        selectedPage = new ReplicaOverviewViewModel.SelectedPage.Interstitial(interstitialAdId, interstitialAdPageNumber);
      } else {
        selectedPage = new ReplicaOverviewViewModel.SelectedPage.Spread(spreadPos);
      }

      viewModel.setPrimaryIssue(issueContainer, selectedPage);

      backButton.setOnClickListener(v -> onBackClicked(v));

    // Scrolls smoothly to the restored spread; a negative spreadPos (the -1 default when
    // no state was given) skips it. This runs before the item streams deliver, so
    // scrollToSelectedItem may move the list again later.
    if (spreadPos >= 0) {
      recyclerView.smoothScrollToPosition(spreadPos);
    }
  }

  private void onBackClicked(View v) {
    onBackPressed();
  }

  private void onPreviousBookmarkClicked(View v) {
    viewModel.previousBookmarkClicked();
  }

  private void onNextBookmarkClicked(View v) {
    viewModel.nextBookmarkClicked();
  }

  /**
   * Only the new width matters; the other bounds are ignored.
   */
  private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Update number of columns in the grid.
    int width = right - left;
    int newColumns = getColumnCount(width);

    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    if (gridLayoutManager != null) {
      gridLayoutManager.setSpanCount(newColumns);
    }
  }

  /**
   * Goes through the layout manager override, so automaticScroll is set and the target's bookmark
   * is reported.
   */
  private void scrollToPosition(Integer position) {
    recyclerView.smoothScrollToPosition(position);
  }

  private void onOpenPage(OpenPageEffect effect) {
    openReplicaPage(effect.issueIdentifier, effect.spreadId, effect.pageId);
  }

  private void onOpenInterstitialAd(OpenInterstitialAdEffect effect) {
    openReplicaInterstitialAd(effect.getItem());
  }

  private void onErrorMessage(ErrorMessageEffect effect) {
    showErrorMessage(effect.message);
  }

  /**
   * The click is only forwarded. The activity returns a result only when openReplicaPageStream
   * emits an OpenPageEffect.
   */
  private void onPageClicked(IssueIdentifier issueIdentifier, int spreadId, int pageId) {
    viewModel.pageClicked(issueIdentifier, spreadId, pageId);
  }

  /**
   * Sets RESULT_OK with no spread id, then finishes, so the caller tells an ad pick apart by
   * RESULT_INTERSTITIAL_AD.
   */
  private void openReplicaInterstitialAd(InterstitialAdItem adItem) {
    Intent result = new Intent();
    result.putExtra(RESULT_PAGE_NUMBER, adItem.getPageNumber());
    result.putExtra(RESULT_INTERSTITIAL_AD, adItem.getAd().getId());
    result.putExtra(RESULT_ISSUE_IDENTIFIER, adItem.getIssueIdentifier());

    setResult(Activity.RESULT_OK, result);
    finish();
  }

  private void openReplicaPage(IssueIdentifier issueIdentifier, int spreadId, int pageId) {
    Intent result = new Intent();
    result.putExtra(RESULT_SPREAD_ID, spreadId);
    result.putExtra(RESULT_PAGE_NUMBER, pageId);
    result.putExtra(RESULT_ISSUE_IDENTIFIER, issueIdentifier);

    setResult(Activity.RESULT_OK, result);

    finish();
  }

  /**
   * Scrolls to the first selected item only; a list with nothing selected leaves the scroll
   * position alone.
   */
  private void scrollToSelectedItem(List<OverviewItem> items) {
      for (int i = 0; i < items.size(); i++) {
          OverviewItem item = items.get(i);
          if (item.isSelected() && i < adapter.getItemCount()) {
            recyclerView.smoothScrollToPosition(i);
            break;
          }
      }
  }

  /**
   * Null state, such as an intent without extras, leaves every field as it was.
   */
  private void setState(@Nullable Bundle state) {
    if (state == null) {
      return;
    }

    issueContainer.setState(state);

    // Default to the first page
    spreadPos = state.containsKey(STATE_SPREAD_POS) ? state.getInt(STATE_SPREAD_POS) : 0;

    if (state.containsKey(STATE_INTERSTITIAL_AD_ID)) {
      interstitialAdId = state.getString(STATE_INTERSTITIAL_AD_ID);
      // getInt yields 0 when the page-number key is absent.
      interstitialAdPageNumber = state.getInt(STATE_INTERSTITIAL_AD_PAGE_NUMBER);
    } else {
      interstitialAdId = null;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ReadingModeActivity.IssueContainer.putExtras(outState, issueContainer.getParentIssueIdentifier(), issueContainer.getIssueIdentifier());
    outState.putInt(STATE_SPREAD_POS, spreadPos);
    if (interstitialAdId != null) {
      outState.putString(STATE_INTERSTITIAL_AD_ID, interstitialAdId);
      outState.putInt(STATE_INTERSTITIAL_AD_PAGE_NUMBER, interstitialAdPageNumber);
    }
  }

  private void setupOverviewList() {
      // Set spacing between grid items
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);
          int spacing = 10;
          outRect.left = spacing;
          outRect.top = spacing;
          outRect.right = spacing;
          outRect.bottom = spacing;
        }
      });

      recyclerView.setFocusable(false);
      // The first span count uses the full display width; onLayoutChanged later corrects it from
      // the root view's width.
      GridLayoutManager layoutManager = new GridLayoutManager(this, getColumnCount(getResources().getDisplayMetrics().widthPixels)) {
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
          CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
          smoothScroller.setTargetPosition(position);
          automaticScroll = true;

          OverviewItem item = adapter.getItemAt(position);
          if(item != null && item.getBookmark() != null) {
            viewModel.updateBookmarkHovered(item.getBookmark());
          }

          startSmoothScroll(smoothScroller);
        }
      };
      recyclerView.setLayoutManager(layoutManager);

      // Track the hovered bookmark while the user scrolls
      recyclerView.addOnScrollListener(createScrollListener(layoutManager));
      DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
      // Items changed in place are redrawn without the default change animation.
      defaultItemAnimator.setSupportsChangeAnimations(false);
      recyclerView.setItemAnimator(defaultItemAnimator);

      // The layout manager override and the scroll listener read the adapter field only when they
      // run, which is after this assignment.
      adapter = new ReplicaOverviewAdapter(interstitialAdViewModel);

    // Expanding or collapsing an issue is delegated to the view model; the grid changes only when
    // itemsStream emits again.
    adapter.setIssueHandlerListener(new ReplicaOverviewAdapter.IssueHandlerListener() {
      @Override
      public void hideIssues(IssueIdentifier identifier) {
        viewModel.collapseIssue(identifier);
      }

      @Override
      public void showIssues(IssueIdentifier identifier) {
        viewModel.expandIssueAndFetchIfNeeded(identifier);
      }
    });

    adapter.setPageClickListener(this::onPageClicked);
      adapter.setInterstitialAdClickListener(this::onInterstitialAdClicked);

      recyclerView.setAdapter(adapter);
  }

  private void showErrorMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Returns null while the container holds no issue.
   */
  public IssueIdentifier getIssueIdentifier() {
    Issue issue = issueContainer.getIssue();
    return issue != null ? issue.getIdentifier() : null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventBus.get("replica").unregister(this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setState(intent.getExtras());
    init();
  }

  @Override
  public void onPause() {
    super.onPause();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * The browse holder is hidden when the navigator state is empty. The label is reset only when
   * its text differs.
   */
  public void updatePartLabel(BookmarkNavigatorState state) {
    if (state.isEmpty()) {
      browseButton.setVisibility(View.GONE);
    } else {
      browseButton.setVisibility(View.VISIBLE);
    }

    if (!partLabel.getText().equals(state.label)) {
      partLabel.setText(state.label);
    }

    updatePreviousButton(state);
    updateNextButton(state);
  }

  private void updateItems(List<OverviewItem> overviewItemList) {
    adapter.setItems(overviewItemList);
    // The adapter takes the list on the main thread; the selected item, skipped while the adapter
    // was still short of this list, is scrolled to after that.
    recyclerView.post(() -> scrollToSelectedItem(overviewItemList));
  }

  /**
   * A missing next bookmark both fades the arrow image and disables its button;
   * updatePreviousButton mirrors this.
   */
  private void updateNextButton(BookmarkNavigatorState state) {
    if (state.hasNext) {
      nextBookmarkImage.setAlpha(ENABLED_ALPHA_BUTTON);
      nextBookmarkButton.setEnabled(true);
    } else {
      nextBookmarkImage.setAlpha(DISABLED_ALPHA_BUTTON);
      nextBookmarkButton.setEnabled(false);
    }
  }

  private void updatePreviousButton(BookmarkNavigatorState state) {
    if (state.hasPrevious) {
      previousBookmarkImage.setAlpha(ENABLED_ALPHA_BUTTON);
      previousBookmarkButton.setEnabled(true);
    } else {
      previousBookmarkImage.setAlpha(DISABLED_ALPHA_BUTTON);
      previousBookmarkButton.setEnabled(false);
    }
  }

  /**
   * replaceExtras makes the bundle the whole extras set. spreadPosition is read back as spreadPos,
   * and with no ad key the spread is selected.
   */
  public static Intent startActivityIntent(Context context, IssueIdentifier parentIssueIdentifier, IssueIdentifier issueIdentifier, int spreadPosition) {
    Bundle state = new Bundle();

    ReadingModeActivity.IssueContainer.putExtras(state, parentIssueIdentifier, issueIdentifier);

    state.putInt(STATE_SPREAD_POS, spreadPosition);

    return new Intent(context, ReplicaOverviewActivity.class)
        .replaceExtras(state);
  }

  /**
   * Writes no spread key, so setState falls back to spreadPos 0, and init selects the interstitial
   * because the ad id is set.
   */
  public static Intent startActivityWithInterstitialAd(Context context, IssueIdentifier parentIssueIdentifier, IssueIdentifier issueIdentifier, String interstitialAdId, int pageIndex) {
    Bundle state = new Bundle();

    ReadingModeActivity.IssueContainer.putExtras(state, parentIssueIdentifier, issueIdentifier);

    state.putString(STATE_INTERSTITIAL_AD_ID, interstitialAdId);
    state.putInt(STATE_INTERSTITIAL_AD_PAGE_NUMBER, pageIndex);

    return new Intent(context, ReplicaOverviewActivity.class)
        .replaceExtras(state);
  }

  public static class Part {
    final String name;
    final int startPos;

    public Part(String name, int startPos) {
      this.name = name;
      this.startPos = startPos;
    }
  }
}
