/*
 * Runs the app's start page: a ViewPager2 of tab fragments built by StartPageAdapter, a tab bar
 * driven by StartPageTabsController, an audio player view, and one container that shows either the
 * instructions or the title picker on top. StartPageViewModel is the main source of work. onResume
 * subscribes to its Rx streams, and the startPageUiState stream reaches setupStartPage, which
 * builds the pager and tab bar once (guarded by viewPagerIsSet). Destination streams route to
 * tabs, web tabs, deep links or the replica reader. EventBus events about issue access, download
 * failures and login reach the onEventMainThread handlers only between the registration in
 * onResume and the unregister in onPause. Shared flags hold these paths together: dialogIsOpen
 * gates the progress, access and purchase dialogs, and pendingOpenTabType keeps a tab request made
 * before the views exist. A static job queue is emptied at the end of each onResume.
 */
package se.synenia.media.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.security.ProviderInstaller;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import org.koin.android.compat.ViewModelCompat;
import org.koin.java.KoinJavaComponent;

import se.synenia.media.reader.apprating.AppRatingActivity;
import se.synenia.media.reader.audio.AudioPlayerHost;
import se.synenia.media.reader.audio.AudioPlayerHostScrollListener;
import se.synenia.media.reader.audio.AudioPlayerVIewExtKt;
import se.synenia.media.reader.audio.AudioPlayerViewModel;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.base.generic.extension.TimeExtKt;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.billing.BillingManager;
import se.synenia.media.reader.billing.exception.PurchaseValidationException;
import se.synenia.media.reader.billing.model.PurchaseResult;
import se.synenia.media.reader.consentmanagement.CmpActivity;
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.databinding.ActivityStartPageBinding;
import se.synenia.media.reader.dialog.AuthorizationHostActivity;
import se.synenia.media.reader.dialog.PurchaseModalDialog;
import se.synenia.media.reader.dialog.SubscriptionModalDialog;
import se.synenia.media.reader.event.AccessDeniedEvent;
import se.synenia.media.reader.event.IssueBundleDownloadFailedEvent;
import se.synenia.media.reader.event.IssueFetchFailedEvent;
import se.synenia.media.reader.event.NotificationStatusChangedEvent;
import se.synenia.media.reader.event.OpenIssueEvent;
import se.synenia.media.reader.event.SubscriptionRequiredEvent;
import se.synenia.media.reader.event.TrialPeriodExpiredEvent;
import se.synenia.media.reader.event.UpdateComponentsEvent;
import se.synenia.media.reader.event.UserTokenUpdatedEvent;
import se.synenia.media.reader.event.net.InternetRestoredEvent;
import se.synenia.media.reader.event.net.NoInternetConnectionEvent;
import se.synenia.media.reader.fragment.WebFragment;
import se.synenia.media.reader.job.DeleteOldIssuesJob;
import se.synenia.media.reader.job.FetchCustomContentJob;
import se.synenia.media.reader.job.FetchIssueListsJob;
import se.synenia.media.reader.job.UserTokenValidJob;
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.net.authorization.AuthorityFactory;
import se.synenia.media.reader.net.authorization.BaseAuthority;
import se.synenia.media.reader.net.authorization.OAuthAuthority;
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder;
import se.synenia.media.reader.replica.ReplicaNavigationHelper;
import se.synenia.media.reader.replica.ReplicaSearchBoxes;
import se.synenia.media.reader.replica.screens.ReplicaActivity;
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.screens.archive.ArchiveFragment;
import se.synenia.media.reader.screens.instructions.CustomInstructionFragment;
import se.synenia.media.reader.screens.instructions.InstructionsFragment;
import se.synenia.media.reader.screens.login.OAuthActivity;
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserActivity;
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity;
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity;
import se.synenia.media.reader.screens.startpage.ReselectableTab;
import se.synenia.media.reader.screens.startpage.StartPageDestination;
import se.synenia.media.reader.screens.startpage.StartPageModel;
import se.synenia.media.reader.screens.startpage.StartPageTabsController;
import se.synenia.media.reader.screens.startpage.StartPageViewModel;
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter;
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect;
import se.synenia.media.reader.screens.startpage.model.TabPage;
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.media.reader.utils.ColorUtils;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.SnackBarHelper;
import se.synenia.media.reader.utils.StartPageLayoutUtil;
import se.synenia.media.reader.utils.ViewUtils;
import se.synenia.prenly.domain.model.Destination;
import se.synenia.prenly.domain.model.Issue;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.IssueInfo;
import se.synenia.prenly.domain.model.IssuePart;
import se.synenia.prenly.domain.model.Repository;
import se.synenia.prenly.domain.model.ScreenDestination;
import se.synenia.prenly.domain.model.StartPageData;
import se.synenia.prenly.domain.model.startpage.StartPageComponentData;

import unnamed.ErrorLogger;
import unnamed.IssueDiskStore;
import unnamed.NotificationsPermissionProvider;
import unnamed.PermissionChecks;

public class StartPageActivity extends BaseFragmentActivity implements
	ProviderInstaller.ProviderInstallListener,
	ArchiveFragment.ArchiveFragmentListener,
	AuthorizationHostActivity,
	AppRatingActivity,
	AudioPlayerHost,
	CmpActivity {

	public static final String ARG_OPEN_TAB = "arg_open_tab";
	/**
	 * Request code handed to the Play services error dialog; onActivityResult matches it and sets
	 * retryProviderInstall, so the install is retried in onPostResume.
	 */
	private static final int ERROR_DIALOG_REQUEST_CODE = 14141;
	/**
	 * Fragment tag used to look up the instructions overlay in instructions_container; the show,
	 * remove, back-press and key-handling paths all find it by this tag.
	 */
	private static final String INSTRUCTIONS_FRAGMENT_TAG = "instructions";

	private static final String TAG = StartPageActivity.class.getSimpleName();
	/**
	 * Tag of the title picker fragment; isTitlePickerShown looks for it, and while it is present
	 * the back press is swallowed.
	 */
	private static final String TAG_TITLE_PICKER = "title_picker";
	/**
	 * Static, so it is shared by every instance of the activity. runWhenResumed appends under a
	 * lock on the list itself, and onResume empties it in insertion order under the same lock. A
	 * job queued while no instance is resumed waits for the next resume of any instance.
	 */
	private static final List<Runnable> onResumeJobs = new ArrayList<>();
	/**
	 * Set only in onActivityResult for ERROR_DIALOG_REQUEST_CODE; onPostResume reads it once and
	 * then always clears it.
	 */
	private boolean retryProviderInstall;
	private ActivityStartPageBinding viewBinding;

	/**
	 * Source of the user's own notification choice, which is compared against the system
	 * permission in syncNotificationPermissionStatus and in the app-open analytics.
	 */
	private final IssueDiskStore storageUtilsProvider = KoinJavaComponent.get(IssueDiskStore.class);
	private final NotificationsPermissionProvider notificationsPermissionProvider =
		KoinJavaComponent.get(NotificationsPermissionProvider.class);
	/**
	 * Created in onCreate. Tab lookups, bounds checks and back-press handling all assume it is
	 * non-null from then on.
	 */
	private StartPageAdapter startPageFragmentsAdapter;

	/**
	 * Favorite title ids gathered in setupStartPage; as a set, repeated adds of the same id across
	 * several model updates collapse. It is copied into a list when the start page issues are
	 * requested.
	 */
	private final Set<Integer> loadedFavoriteTitles = new HashSet<>();
	/**
	 * Issue waiting to be opened. openPendingIssue opens it and clears it, and an OpenIssueEvent
	 * also clears it once the reader has been opened.
	 */
	private IssueIdentifier issueIdentifierToOpen = null;
	/**
	 * The one progress dialog at a time. showProgressDialog replaces it, and hideProgressDialog
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog downloadProgressDialog = null;
	/**
	 * Becomes true once a successful start page model has been applied. The splash end uses it to
	 * skip the loading dialog when the config has already arrived.
	 */
	private boolean appConfigUpdated = false;
	/**
	 * Guards the one-time pager and tab bar setup. It also picks the error path: before setup a
	 * failed config shows the no-app-config view, after setup it posts a no-internet event.
	 */
	private boolean viewPagerIsSet = false;
	/**
	 * While true, the progress dialog, the failure snackbars and the access/purchase dialogs are
	 * all suppressed. It is written by setDialogIsOpen and by showPurchaseDialog.
	 */
	private boolean dialogIsOpen = false;
	/**
	 * Stays true until every job of one fetch round has reported back; after that, each later
	 * fetch first posts UpdateComponentsEvent.
	 */
	private boolean firstDownload = true;
	private AudioPlayerViewModel audioPlayerViewModel;

	/**
	 * Last successful start page model; it supplies the tab bar tint in getTabBarTintColor, and
	 * null falls back to the primary color resource.
	 */
	@Deprecated
	private StartPageModel.Success successStartPageModel;
	/**
	 * Built once in setupStartPage. The pager callback keeps its checked item in step with the
	 * current page.
	 */
	private StartPageTabsController startPageTabsController;
	/**
	 * A tab requested while viewBinding was still null; setupStartPage applies it after the pager
	 * exists and then clears it.
	 */
	private TabPage.TabPageType pendingOpenTabType = null;
	/**
	 * Maps each request code passed to startAuthorityActivity to the authority that asked for it.
	 */
	private final SparseArray<BaseAuthority> authorityRequests = new SparseArray<>();
	/**
	 * Koin-provided StartPageViewModel, resolved lazily and cast at each use.
	 */
	private final Lazy viewModel =
		ViewModelCompat.viewModel(this, StartPageViewModel.class);

	/**
	 * Starts the OAuth login screen with a URL; its result is handled by onLoginResult.
	 */
	public ActivityResultLauncher login = registerForActivityResult(
		new OAuthActivity.LoginContract(),
		this::onLoginResult
	);
	/**
	 * Starts an authority's own login activity. Its result goes to handleAuthorityResult, which
	 * hands it to the factory's current authority with request code 0.
	 */
	ActivityResultLauncher customLoginActivityContract =
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), StartPageActivity::handleAuthorityResult);
	/**
	 * System notification permission request. A grant turns push on in the backend and a denial
	 * turns it off, both through onNotificationToggledNow.
	 */
	private final ActivityResultLauncher requestPermissionLauncher =
		registerForActivityResult(new ActivityResultContracts.RequestPermission(),
			granted -> onNotificationToggledNow((Boolean) granted));

	/**
	 * Walks only the direct children of the root view. Those whose id passes the predicate become
	 * accessible and focusable, and the rest are hidden from accessibility with their subtrees
	 * blocked from focus. It is used to make the overlay container the only reachable child while
	 * instructions show, and the reverse once they are removed.
	 */
	private void enableFocusAndImportanceForAccessibility(IntPredicate isAccessible) {
		for (int i = 0; i < viewBinding.getRoot().getChildCount(); i++) {
			View child = viewBinding.getRoot().getChildAt(i);
			if (isAccessible.test(child.getId())) {
				child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				if (child instanceof ViewGroup) {
					((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				} else {
					child.setFocusable(true);
				}
			} else {
				child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				if (child instanceof ViewGroup) {
					((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				} else {
					child.setFocusable(false);
				}
			}
		}
	}

	/**
	 * Sends the report first and only then disables the custom push provider, so a failed report
	 * skips the provider step and goes straight to the error logger. Results arrive on the main
	 * thread and the subscription ends with the lifecycle scope.
	 */
	private void ensureNotificationsDisabledInPrenlyBackend() {
		Repository repository = RepositoryFactory.INSTANCE.obtainRepo();
		Completable report = repository.sendReport();
		Completable disableProvider =
			report.andThen(Completable.fromAction(() -> disableCustomPushProvider(repository)));
		Completable observedOnMain =
			disableProvider.observeOn(AndroidSchedulers.mainThread());
		AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(getLifecycleScopeProvider());
		observedOnMain.as(scope).subscribe(
			StartPageActivity::logNotificationsDisabled,
			error -> logNotificationDisableError((Throwable) error));
	}

	/**
	 * Same chain as the disable path, but it enables the custom push provider and the success
	 * callback posts a status event with enabled set to true.
	 */
	private void ensureNotificationsEnabledInPrenlyBackend() {
		Repository repository = RepositoryFactory.INSTANCE.obtainRepo();
		Completable report = repository.sendReport();
		Completable enableProvider =
			report.andThen(Completable.fromAction(() -> enableCustomPushProvider(repository)));
		Completable observedOnMain =
			enableProvider.observeOn(AndroidSchedulers.mainThread());
		AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(getLifecycleScopeProvider());
		observedOnMain.as(scope).subscribe(
			StartPageActivity::logNotificationsEnabled,
			error -> logNotificationEnableError((Throwable) error));
	}

	/**
	 * Scans every fragment in the support fragment manager and returns the last
	 * TitlesOverviewFragment it finds, or null if none is attached.
	 */
	@SuppressWarnings("unchecked")
	private TitlesOverviewFragment getTitleOverviewFragment() {
		TitlesOverviewFragment titlesOverviewFragment = null;
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof TitlesOverviewFragment) {
				titlesOverviewFragment = (TitlesOverviewFragment) fragment;
			}
		}
		return titlesOverviewFragment;
	}

	private static void dismissAudioErrorDialog(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

	private static void logNotificationDisableError(Throwable error) {
		ErrorLogger.error();
	}

	/**
	 * On success it posts NotificationStatusChangedEvent(false, false) so that listeners learn
	 * push is off.
	 */
	private static void logNotificationsDisabled() {
		ErrorLogger.debug();
		EventBus.getDefault().post(new NotificationStatusChangedEvent(false, false));
	}

	private static void logNotificationsEnabled() {
		ErrorLogger.debug();
		EventBus.getDefault().post(new NotificationStatusChangedEvent(true, false));
	}

	private static void logNotificationEnableError(Throwable error) {
		ErrorLogger.error();
	}

	private static void logPurchaseFlowDone() {
		ErrorLogger.debug();
	}

	/**
	 * Purchase success path: it opens the bought issue through the download service.
	 */
	private static void openPurchasedIssue(PurchaseResult purchaseResult) {
		ErrorLogger.debug(purchaseResult);
		IssueDownloadService.forIssue(purchaseResult.getIssueIdentifier()).open();
	}

	/**
	 * The product id is always logged. Only a PurchaseValidationException also shows the backend
	 * error snackbar and closes the progress dialog; any other error ends with the log entry.
	 */
	private void onPurchaseError(ProductDetails issueInfo, Throwable error) {
		ErrorLogger.error(issueInfo.getProductId());
		if (error instanceof PurchaseValidationException) {
			SnackBarHelper.showSnackBar(getString(R.string.snackbar_backend_error));
			hideProgressDialog();
		}
	}

	/**
	 * On failure, code 101 shows the no-browser message and code 100 the general one, and any
	 * other code shows nothing. In every error case an OAuthAuthority is still told about the
	 * failure.
	 */
	private void onLoginResult(OAuthActivity.LoginResult result) {
		if (result instanceof OAuthActivity.LoginResult.Success) {
			ErrorLogger.info();
		} else if (result instanceof OAuthActivity.LoginResult.Error) {
			int errorCode = ((OAuthActivity.LoginResult.Error)result).getErrorCode();
			ErrorLogger.warn(errorCode);
			if (errorCode == 101) {
				SnackBarHelper.showSnackBar(getString(R.string.login_failed_no_browser));
			} else if (errorCode == 100) {
				SnackBarHelper.showSnackBar(getString(R.string.login_failed_general));
			}
			BaseAuthority authority = AuthorityFactory.getAuthority();
			if (authority instanceof OAuthAuthority) {
				((OAuthAuthority) authority).loginActivityError();
			}
		}
	}

	/**
	 * Static because it needs no instance state: it forwards the result code and data to whatever
	 * authority AuthorityFactory currently returns.
	 */
	private static void handleAuthorityResult(ActivityResult result) {
		AuthorityFactory.getAuthority()
			.onResult(0, result.getResultCode(), result.getData());
	}

	/**
	 * Converts the nanosecond span measured in onStart to milliseconds for the debug log.
	 */
	private static void logStartupDurationMillis(long durationNano) {
		ErrorLogger.debug(TimeExtKt.nanoDurationMillis(durationNano));
	}

	private static void logStartupDurationMillisError(Throwable error) {
		ErrorLogger.error();
	}

	/**
	 * Returns Unit because the tab controller takes Kotlin function callbacks; it selects the page
	 * for the given tab id.
	 */
	private Unit selectStartPageTabByIdNow(String tabId) {
		setStartPageFragmentFromTabId(tabId);
		return Unit.INSTANCE;
	}

	private Unit reselectTabByIdNow(String tabId) {
		handleTabReselected(tabId);
		return Unit.INSTANCE;
	}

	/**
	 * The rationale's OK button starts the system permission request, whose answer then reaches
	 * onNotificationToggledNow.
	 */
	private void onNotificationRationaleConfirmed(DialogInterface dialog, int which) {
		requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
	}

	/**
	 * Does nothing before the views exist or when the index is outside the adapter's range. It
	 * switches to the tab and, if a link is given, loads it into that tab's WebFragment. When the
	 * tab is not a WebFragment, only a warning is logged.
	 */
	private void navigateToCustomTab(int pos, final Uri link) {
		if (viewBinding == null) {
			return;
		}
		if (pos < 0 || pos >= startPageFragmentsAdapter.getItemCount()) {
			ErrorLogger.warn(pos);
			return;
		}

		selectTabInTabLayout(pos);
		if (link != null) {
			final Fragment fragment = startPageFragmentsAdapter.getFragmentByPosition(pos);
			if (fragment != null) {
				if (fragment instanceof WebFragment) {
					((WebFragment) fragment).loadUrl(link.toString());
				} else {
					ErrorLogger.warn(pos);
				}
			} else {
				// The fragment is not created yet, load the link once it gets attached
				final String fragmentTag = startPageFragmentsAdapter.getFragmentTagByPosition(pos);
				getSupportFragmentManager().addFragmentOnAttachListener(
					new FragmentOnAttachListener() {
						@Override
						public void onAttachFragment(FragmentManager fm, Fragment f) {
							if (f instanceof WebFragment) {
								WebFragment webFragment = (WebFragment) f;
								if (webFragment.getTag() != null
									&& webFragment.getTag().equals(fragmentTag)) {
									// The listener removes itself before loading, so it fires
									// once; left in place, every later attach of a fragment with
									// the same tag would load the link again.
									fm.removeFragmentOnAttachListener(this);
									webFragment.loadUrl(link.toString());
								}
							}
						}
					}
				);
			}
		}
	}

	/**
	 * With the instructions shown and a picker wanted, the picker replaces them in the same
	 * container, so the container keeps its accessibility focus. Without a picker, all children
	 * except the container become accessible again and the instructions are removed. When no
	 * instructions are shown, the picker is added only if it is wanted.
	 */
	private void removeInstructionsFragment(boolean showTitlePicker) {
		final Fragment instructionsFragment =
			getSupportFragmentManager()
				.findFragmentByTag(INSTRUCTIONS_FRAGMENT_TAG);
		if (instructionsFragment != null) {
			if (showTitlePicker) {
				FragmentTransaction transaction =
					getSupportFragmentManager().beginTransaction();
				transaction.replace(
					se.synenia.media.reader.R.id.instructions_container,
					new UserTitlePickerDialog(),
					TAG_TITLE_PICKER
				);
				transaction.commit();
			} else {
				enableFocusAndImportanceForAccessibility(
					viewId -> viewId != se.synenia.media.reader.R.id.instructions_container);

				FragmentTransaction transaction =
					getSupportFragmentManager().beginTransaction();
				transaction.remove(instructionsFragment);
				transaction.commit();
			}
		} else {
			if (showTitlePicker) {
				showTitlePickerFragment();
			}
		}
	}

	/**
	 * An error model goes to the error handler. A success model becomes the stored model, sets a
	 * status bar 15% darker than the top bar, and starts old-issue cleanup on a background thread
	 * when page data exists. It then merges favorites before requesting issues, since the request
	 * reads loadedFavoriteTitles.
	 */
	private void setupStartPage(StartPageModel startPageModel) {
		if (startPageModel.isError()) {
			handleStartPageConfigFetchingError();
		} else {
			StartPageModel.Success startPageSuccess =
				(StartPageModel.Success) startPageModel;

			this.successStartPageModel = startPageSuccess;
			long startPageTimeStart = System.nanoTime();

			appConfigUpdated = true;

			setStatusBarColor(ColorUtils.darken(
				successStartPageModel.getTopBarBackgroundColor().resolveColor(this),
				0.15
			));

			if (startPageSuccess.getStartPageData() != null) {
				List<Integer> localIssueTitleIDs = TitleCache.getTitleIds();
				Dispatch.async.bg(new DeleteOldIssuesJob(localIssueTitleIDs));
			}
			loadedFavoriteTitles.addAll(KoinJavaComponent.<TitleManager>get(TitleManager.class).favoriteTitlesIds());
			checkTitlesToDownload(startPageSuccess.getStartPageData());

			if (!viewPagerIsSet) {
				// On the first successful setup, a connection that is already up is announced, as
				// if it had just been restored.
				if (ConnectivityUtils.isConnectedToInternet()) {
					InternetRestoredEvent.post();
				}

				StartPageModel.Success.TabPagesModel tabPagesModel =
					startPageSuccess.getTabPagesModel();
				startPageFragmentsAdapter.setTabPages(tabPagesModel.getTabPages());
				// The controller receives two callbacks: tapping a tab selects its page by id, and
				// tapping the selected tab again calls onReselected on that page when its fragment
				// implements ReselectableTab.
				startPageTabsController = new StartPageTabsController(
					this,
					viewBinding.tabBar,
					tabId -> selectStartPageTabByIdNow((String) tabId),
					tabId -> reselectTabByIdNow((String) tabId));
				startPageTabsController.setupTabBar(tabPagesModel);

				// Keeps focus on the selected page and the tab bar in sync with it
				viewBinding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
					@Override
					public void onPageSelected(final int position) {
						try {
							// Disable focus on all pages except the current
							RecyclerView recyclerView =
								(RecyclerView) viewBinding
									.viewPager.getChildAt(0);
							RecyclerView.Adapter adapter =
								viewBinding
									.viewPager.getAdapter();
							// ViewPager2 keeps its pages in an internal RecyclerView, read here as
							// its first child. Positions without a bound holder return null and
							// are skipped, and a failed cast lands in the catch.
							if (recyclerView != null && adapter != null) {
								for (int i = 0; i < adapter.getItemCount(); i++) {
									RecyclerView.ViewHolder holder =
										recyclerView.findViewHolderForAdapterPosition(i);
									if (holder != null) {
										boolean focusable = (i == position);
										ViewGroup itemView =
											(ViewGroup) holder.itemView;
										if (focusable) {
											itemView.setDescendantFocusability(
												ViewGroup.FOCUS_BEFORE_DESCENDANTS);
										} else {
											itemView.setDescendantFocusability(
												ViewGroup.FOCUS_BLOCK_DESCENDANTS);
										}
									}
								}
							}
						} catch (Exception e) {
							ErrorLogger.error();
						}
						// Runs after the try block, so the tab bar follows the page even if the
						// focus update threw.
						startPageTabsController.checkMenuItem(position);
					}
				});

				viewPagerIsSet = true;
				// A tab asked for before the pager existed is opened now; it is cleared so it is
				// not opened again.
				if (pendingOpenTabType != null) {
					setStartPageFragmentFromTabType(pendingOpenTabType);
					pendingOpenTabType = null;
				}
			}

			long startPageTimeStop = System.nanoTime();
			// Nanoseconds become whole microseconds and then fractional milliseconds, for example
			// 2,345,678 ns gives 2345 µs and then 2.345 ms.
			float runTimeMillis =
				TimeUnit.NANOSECONDS.toMicros(startPageTimeStop - startPageTimeStart) / 1000.0F;
			ErrorLogger.debug(runTimeMillis);
		}
	}

	/**
	 * Yes finishes the activity through closeApplication; No only closes the dialog.
	 */
	private void showCloseApplicationDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.exit_app));
		alertDialogBuilder.setPositiveButton(R.string.button_yes, this::onCloseApplicationConfirmedNow);
		alertDialogBuilder.setNegativeButton(R.string.button_no, (dialog, id) -> {});
		alertDialogBuilder.show();
	}

	/**
	 * Not cancelable, so the user has to pick a button. No records the decline, and
	 * syncNotificationPermissionStatus then stops showing this dialog.
	 */
	private void showNotificationPermissionRationaleDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(R.string.notifications_permission_rationale_message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
			R.string.notifications_permission_rationale_ok_button_label,
			(dialog, it) -> onNotificationRationaleConfirmed(dialog, it)
		);
		alertDialogBuilder.setNegativeButton(
			R.string.notifications_permission_rationale_no_button_label,
			(dialog, it) -> onRationaleDeclinedNow(dialog, it)
		);
		alertDialogBuilder.show();
	}

	/**
	 * The number of new favorites is formatted into the message. Yes asks the view model to
	 * transfer the titles, and No only closes the dialog.
	 */
	private void showTransferFavoritesDialog(ShowFavoritesEffect effect) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.transfer_favorite_title));
		alertDialogBuilder.setMessage(
			getString(R.string.transfer_favorite_body, effect.getNewFavoritesCount()));
		alertDialogBuilder.setPositiveButton(
			R.string.button_yes,
			(dialog, which) -> onTransferFavoritesConfirmedNow(dialog, which)
		);
		alertDialogBuilder.setNegativeButton(R.string.button_no, (dialog, which) -> {});
		alertDialogBuilder.show();
	}

	/**
	 * Acts only on API 33 and up, and only when the user has turned notifications on while the
	 * system permission is missing. If the system wants a rationale, it shows the dialog unless it
	 * was declined before, in which case it only logs. Otherwise it requests the permission
	 * directly.
	 */
	private void syncNotificationPermissionStatus() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		}
		boolean hasNotificationPermission =
			notificationsPermissionProvider.hasNotificationsPermission();
		boolean pushPreference =
			storageUtilsProvider.getNotificationsActivatedByUser();
		if (!hasNotificationPermission && pushPreference) {
			if (PermissionChecks.shouldShowRationale(this)) {
				if (!Preferences.hasUserDeclinedNotificationRationale()) {
					showNotificationPermissionRationaleDialog();
				} else {
					ErrorLogger.info();
				}
			} else {
				requestPermissionLauncher.launch(
					"android.permission.POST_NOTIFICATIONS");
			}
		}
	}

	/**
	 * The billing Single is observed on the main thread, logs when it finishes either way, and is
	 * disposed at ON_STOP. A purchase still running when the activity stops therefore delivers no
	 * result here. Success opens the issue and failure goes to onPurchaseError.
	 */
	@Override
	public void initiatePurchaseFlow(
		ProductDetails productDetails,
		String offerToken,
		IssueIdentifier identifier) {
		Single purchaseFlow = BillingManager.getInstance()
			.initiatePurchaseFlow(
				StartPageActivity.this,
				identifier,
				productDetails,
				offerToken
			);
		Single observedOnMain =
			purchaseFlow.observeOn(AndroidSchedulers.mainThread());
		Single loggedFlow =
			observedOnMain.doFinally(StartPageActivity::logPurchaseFlowDone);
		AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(
			AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_STOP));
		((Single<Object>) loggedFlow).as(scope)
			.subscribe(
				result -> openPurchasedIssue((PurchaseResult) result),
				error -> onPurchaseError(productDetails, (Throwable) error));
	}

	/**
	 * Compares the availability result with 0, the Play services success code.
	 */
	public boolean isGooglePlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance()
			.isGooglePlayServicesAvailable(
				context,
				GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
			== 0;
	}

	/**
	 * Back is handled in this order: close the instructions, block while the title picker shows,
	 * let the audio player consume it, step back in a web tab, return to the first tab. Only when
	 * none of these applies does it ask whether to exit.
	 */
	@Override
	public void onBackPressed() {
		if (shouldRemoveInstructionsFragment()) {
			startRemoveInstructionsFragmentFlow();
			return;
		}

		if (isTitlePickerShown()) {
			ErrorLogger.debug();
			return;
		}

		if (viewBinding.audioPlayer.onBackPressed()) {
			return;
		}

		if (isCurrentTabWebAndGoingBack()) {
			return;
		}

		if (switchToFirstTab()) {
			return;
		}

		showCloseApplicationDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key is built in the same format ViewModelProvider.get(Class) uses by default, so a
		// lookup by class in this store returns the same AudioPlayerViewModel.
		ViewModelProvider viewModelLookup = new ViewModelProvider(
			getViewModelStore(),
			getDefaultViewModelProviderFactory(),
			getDefaultViewModelCreationExtras());
		KClass<AudioPlayerViewModel> modelClass = JvmClassMappingKt.getKotlinClass(AudioPlayerViewModel.class);
		String qualifiedName = modelClass.getQualifiedName();
		if (qualifiedName == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		audioPlayerViewModel = viewModelLookup.get(
			"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
			modelClass);

		boolean isAppStart = savedInstanceState == null;

		viewBinding = ActivityStartPageBinding.inflate(getLayoutInflater());
		setContentView(viewBinding.getRoot());
		// Keeps up to ten pages on each side of the current one alive, and turns off swiping so
		// pages change only through the tab bar and code.
		viewBinding.viewPager.setOffscreenPageLimit(10);
		viewBinding.viewPager.setUserInputEnabled(false);

		/* Show splash screen when the activity starts without saved state.*/
		if (isAppStart) {
			animateSplashScreen();
		}

		((StartPageViewModel) viewModel.getValue()).registerDeviceAndPushNotification();
		((StartPageViewModel) viewModel.getValue()).uiEvents().observe(
			this,
			(given) -> StartPageActivity.this.onUiEventNow((StartPageViewModel.StartPageUiEvent) given)
		);

		TitleCache.initialize();

		// The launch intent is handled only on a fresh start; after a recreation it has already
		// been handled, and later intents come through onNewIntent.
		if (isAppStart) {
			((StartPageViewModel) viewModel.getValue()).handleIntent(getIntent());
		}

		AudioPlayerVIewExtKt.setupAudioPlayer(
			viewBinding.audioPlayer,
			this,
			this,
			audioPlayerViewModel
		);
		// The adapter gets a scroll listener bound to the audio player view so that page scrolling
		// can affect the player.
		startPageFragmentsAdapter = new StartPageAdapter(
			this,
			new AudioPlayerHostScrollListener(viewBinding.audioPlayer)
		);
		viewBinding.viewPager.setAdapter(startPageFragmentsAdapter);
		syncNotificationPermissionStatus();

		// Reported as enabled only when the user preference is on and the system permission is
		// granted.
		Analytics.sendAppOpen(
			storageUtilsProvider.getNotificationsActivatedByUser()
				&& notificationsPermissionProvider.hasNotificationsPermission()
		);
	}

	/**
	 * Closes the progress dialog and stops if the activity is finishing. Otherwise it passes the
	 * cached issue info (possibly null) and the event's retry callback to the access dialog, with
	 * extra debug logging only when the tag is loggable.
	 */
	public void onEventMainThread(AccessDeniedEvent event) {
		hideProgressDialog();
		if (isFinishing()) {
			return;
		}

		IssueInfo stubIssueInfo = IssueInfoCache.get(event.mIssueIdentifier);
		if (Log.isLoggable(TAG, Log.DEBUG) && stubIssueInfo != null) {
			stubIssueInfo.toString();
			ErrorLogger.debug();
			ErrorLogger.debug(((StartPageViewModel) viewModel.getValue()).hasProducts());
		}
		showAccessDialog(stubIssueInfo, event.mOnRetry);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Retries the provider install only after the Play services error dialog has returned a
		// result; the flag is cleared in both cases.
		if (retryProviderInstall) {
			ProviderInstaller.installIfNeededAsync(this, this);
		}
		retryProviderInstall = false;
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		GoogleApiAvailability availability =
			GoogleApiAvailability.getInstance();

		// For the listed error codes, and only while Play services is reported available, Google's
		// error dialog is shown and its dismissal goes to onProviderInstallerNotAvailable. Every
		// other case goes there directly.
		if ((errorCode == 1 ||
			errorCode == 2 ||
			errorCode == 3 ||
			errorCode == 9) &&
			isGooglePlayServicesAvailable(this)) {
			availability.showErrorDialogFragment(
				this,
				errorCode,
				ERROR_DIALOG_REQUEST_CODE,
				this::onProviderInstallFailedNow);
		} else {
			onProviderInstallerNotAvailable();
		}
	}

	@Override
	public void onResume() {
		// Every stream subscribed below is tied to the base class lifecycle scope, and onResume
		// subscribes them all again each time the activity resumes.
		Completable disposable = SyneniaReaderApplication
			.getInstance().getAdsManager().clearOldItems();
		AutoDisposeConverter<Object> adsScope = AutoDispose.autoDisposable(getLifecycleScopeProvider());
		disposable.as(adsScope).subscribe();
		Observable<Object> openSelectedTitlePickerFlow =
			((StartPageViewModel) viewModel.getValue()).openSelectedTitlePickerFlow;
		ObservableSubscribeProxy openSelectedTitleObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(openSelectedTitlePickerFlow);
		openSelectedTitleObservable
			.subscribe(it -> StartPageActivity.this.showTitlePickerOnResumeNow(it));
		Observable removeInstructionPageFlow =
			((StartPageViewModel) viewModel.getValue()).removeInstructionsPageFlow;
		ObservableSubscribeProxy removeInstructionsPageObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(removeInstructionPageFlow);
		removeInstructionsPageObservable
			.subscribe(it -> removeInstructionsFragment((Boolean) it));
		Observable<Object> openShowInstructionsFlow =
			((StartPageViewModel) viewModel.getValue()).openShowInstructionsFlow;
		ObservableSubscribeProxy showInstructionsObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(openShowInstructionsFlow);
		showInstructionsObservable
			.subscribe(it -> StartPageActivity.this.showInstructionsOnResumeNow(it));
		Observable showTransferFavoritesViewStream =
			((StartPageViewModel) viewModel.getValue()).showTransferFavoritesViewStream;
		ObservableSubscribeProxy showTransferFavoritesViewObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(showTransferFavoritesViewStream);
		showTransferFavoritesViewObservable.subscribe(
			it -> showTransferFavoritesOnResumeNow((ShowFavoritesEffect) it)
		);
		Observable displayConsentIntroFlow =
			((StartPageViewModel) viewModel.getValue()).displayConsentIntroFlow;
		ObservableSubscribeProxy displayConsentIntroObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(displayConsentIntroFlow);
		displayConsentIntroObservable
			.subscribe(it -> StartPageActivity.this.onConsentIntroRequestedNow((Boolean) it));

		// Each emitted start page model closes the progress dialog and goes through
		// setupStartPage.
		Observable startPageUiState = ((StartPageViewModel) viewModel.getValue()).startPageUiState;
		ObservableSubscribeProxy startPageLiveDataObservable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(startPageUiState);
		startPageLiveDataObservable
			.subscribe(it -> StartPageActivity.this.onStartPageModelLoadedNow((StartPageModel) it));

		Observable startPageDestinationFlow =
			((StartPageViewModel) viewModel.getValue()).consumeStartPageDestination();
		ObservableSubscribeProxy startPageDestinationFlowable =
			(ObservableSubscribeProxy) AutoDispose.autoDisposable(getLifecycleScopeProvider())
				.apply(startPageDestinationFlow);
		startPageDestinationFlowable
			.subscribe(
				it -> StartPageActivity.this.handleDestinationNow((StartPageDestination) it)
			);

		ApiRequestHandler.postRequest(new UserTokenValidJob());
		// onResume can run many times, so registration is checked first; onPause removes it again.
		if (!EventBus.getDefault().isRegistered(StartPageActivity.this)) {
			EventBus.getDefault().register(StartPageActivity.this);
		}
		super.onResume();
		((StartPageViewModel) viewModel.getValue()).onViewResume();
		// After super.onResume it informs the view model, fetches custom content, opens any
		// pending issue and resets the stored downloaded-titles value, and only then runs the
		// queued jobs.
		ApiRequestHandler.postRequest(new FetchCustomContentJob());
		openPendingIssue();
		clearDownloadedTitles();
		// Jobs run one at a time, oldest first, while the lock is held. Other threads calling
		// runWhenResumed wait until the queue is empty. A job that queues another one on the same
		// thread re-enters the lock, and its new job runs in this same loop.
		synchronized (onResumeJobs) {
			while (!onResumeJobs.isEmpty()) {
				onResumeJobs.remove(0).run();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The start time is captured before the outstanding purchases are processed, so the logged
		// duration covers that processing.
		long startTimeNanos = System.nanoTime();
		Completable disposable =
			BillingManager.getInstance().processOutstandingPurchases();
		AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(getLifecycleScopeProvider());
		disposable.as(scope)
			.subscribe(
				() -> logStartupDurationMillis(startTimeNanos),
				error -> logStartupDurationMillisError((Throwable) error));
	}

	/**
	 * Does nothing if the instructions are already shown. The custom instructions are chosen when
	 * the resource value is neither a reference nor a data value of 0 or less; a missing resource
	 * keeps the default fragment. The other root children lose accessibility first, and the new
	 * fragment only fades in, with no exit animation.
	 */
	public void showInstructionsFragment() {
		final Fragment instructionsFragment =
			getSupportFragmentManager()
				.findFragmentByTag(INSTRUCTIONS_FRAGMENT_TAG);
		if (instructionsFragment == null) {
			boolean hasCustomInstructions = false;
			try {
				TypedValue tv = new TypedValue();
				getResources().getValue(
					se.synenia.media.reader.R.layout.layout_custom_instructions,
					tv,
					true);
				if (tv.type == TypedValue.TYPE_REFERENCE || tv.data <= 0) {
					hasCustomInstructions = false;
				} else {
					hasCustomInstructions = true;
				}
			} catch (Resources.NotFoundException e) {
				ErrorLogger.error();
			}
			enableFocusAndImportanceForAccessibility(
				viewId -> viewId == se.synenia.media.reader.R.id.instructions_container);
			FragmentTransaction transaction =
				getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(
				androidx.appcompat.R.anim.abc_fade_in,
				androidx.appcompat.R.anim.abc_fade_in,
				0,
				0);
			transaction.add(se.synenia.media.reader.R.id.instructions_container,
				hasCustomInstructions ? new CustomInstructionFragment() :
					new InstructionsFragment(), INSTRUCTIONS_FRAGMENT_TAG);
			transaction.commit();
		}
	}

	/**
	 * Adds the picker with its tag into the overlay container, on top of anything already there;
	 * from then on isTitlePickerShown is true and back presses are swallowed.
	 */
	public void showTitlePickerFragment() {
		FragmentTransaction transaction =
			getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
			androidx.appcompat.R.anim.abc_fade_in,
			androidx.appcompat.R.anim.abc_fade_in,
			0,
			0);
		transaction.add(
			se.synenia.media.reader.R.id.instructions_container,
			new UserTitlePickerDialog(),
			TAG_TITLE_PICKER);
		transaction.commit();
	}

	@Override
	public void startAuthorityActivity(
		BaseAuthority authority,
		Class<? extends Activity> type,
		int requestCode,
		Bundle extras) {
		// The authority is stored under its request code, and the given extras replace any on the
		// intent before launch.
		authorityRequests.put(requestCode, authority);
		Intent intent = new Intent(this, type);
		intent.replaceExtras(extras);
		customLoginActivityContract.launch(intent);
	}

	@Override
	public void startOAuthActivity(Uri url) {
		login.launch(url);
	}

	/**
	 * Always closes the progress dialog. The failure snackbar is skipped while a modal dialog is
	 * open.
	 */
	public void onEventMainThread(IssueBundleDownloadFailedEvent event) {
		hideProgressDialog();
		if (!dialogIsOpen) {
			SnackBarHelper.showSnackBar(
				getString(R.string.fetch_issue_all_failed));
		}
	}

	public void onEventMainThread(IssueFetchFailedEvent event) {
		hideProgressDialog();
		if (!dialogIsOpen) {
			SnackBarHelper.showSnackBar(getString(R.string.snackbar_open_issue_failed));
		}
	}

	/**
	 * Synchronized on the activity. It opens the reader for the event's issue and position and
	 * then drops any pending issue.
	 */
	public synchronized void onEventMainThread(OpenIssueEvent event) {
		ReplicaNavigationHelper.INSTANCE.openIssue(
			event.mContextIssueIdentifier,
			event.mIssue,
			event.partId,
			event.articleId,
			event.pageNr,
			event.searchBoxes,
			StartPageActivity.this
		);
		issueIdentifierToOpen = null;
	}

	/**
	 * Same access path as the access-denied and trial-expired handlers, except that the event is
	 * removed from the sticky store before the dialog is requested.
	 */
	public void onEventMainThread(SubscriptionRequiredEvent event) {
		hideProgressDialog();
		if (isFinishing()) {
			return;
		}

		hideProgressDialog();

		// In case we've got sticky event
		EventBus.getDefault().removeStickyEvent(event);

		showAccessDialog(IssueInfoCache.get(event.mIssueIdentifier), event.mRetryCallback);
	}

	public void onEventMainThread(TrialPeriodExpiredEvent event) {
		hideProgressDialog();
		if (isFinishing()) {
			return;
		}

		// In case we've got sticky event
		EventBus.getDefault().removeStickyEvent(event);

		IssueInfo stubIssueInfo = IssueInfoCache.get(event.mIssueIdentifier);
		if (Log.isLoggable(TAG, Log.DEBUG) && stubIssueInfo != null) {
			stubIssueInfo.toString();
			ErrorLogger.debug();
			ErrorLogger.debug(((StartPageViewModel) viewModel.getValue()).hasProducts());
		}
		showAccessDialog(stubIssueInfo, event.mRetryCallback);
	}

	/**
	 * Forces a title cache refresh with a callback that ignores both result lists. An empty token
	 * means the session ended, and any other token means the login succeeded.
	 */
	public void onEventMainThread(UserTokenUpdatedEvent event) {
		hideProgressDialog();

		TitleCache
			.update(
				true,
				StartPageActivity::ignoreListsNow
			);

		SnackBarHelper.showSnackBar(getString(event.getToken().isEmpty() ?
			R.string.error_session_expired : R.string.login_success));
	}

	public void onEventMainThread(NoInternetConnectionEvent event) {
		hideProgressDialog();
	}

	/**
	 * Skipped once the splash is gone. Otherwise it waits 1.5 s, fades it to transparent over 0.5
	 * s, and then hides it and may show the loading dialog.
	 */
	private void animateSplashScreen() {
		if (viewBinding.splashScreen.getVisibility() != View.GONE) {
			viewBinding
				.splashScreen
				.animate()
				.setStartDelay(1500)
				.setDuration(500)
				.alpha(0)
				.withEndAction(
					this::finishSplashAnimationNow);
		}
	}

	/**
	 * Null page data requests nothing. Otherwise the layout and a copy of the favorites are turned
	 * into per-component title lists with limits.
	 */
	private void checkTitlesToDownload(StartPageData startPageData) {
		if (startPageData != null) {
			fetchStartpageIssues(
				StartPageLayoutUtil.getStartPageTitlesAndLimit(
					startPageData.getLayout(),
					new ArrayList<>(
						loadedFavoriteTitles)));
		}
	}

	/**
	 * Run on every resume; it writes -1 as the downloaded-titles preference value.
	 */
	private void clearDownloadedTitles() {
		Preferences.setDownloadedTitles(-1);
	}

	private void closeApplication() {
		finish();
	}

	/**
	 * The adapter returns a negative position for a tab type that is not present.
	 */
	private boolean containsTab(TabPage.TabPageType tabType) {
		return startPageFragmentsAdapter.getPositionFromTabType(tabType) >= 0;
	}

	/**
	 * Builds a dialog from a custom layout with its own OK button, so that button has to dismiss
	 * the dialog itself.
	 */
	private void displayAudioErrorAlertDialog() {
		final View dialogView = LayoutInflater
			.from(this)
			.inflate(se.synenia.media.reader.R.layout.dialog_alert, null);
		final TextView titleLabel =
			dialogView.findViewById(se.synenia.media.reader.R.id.title_label);
		final TextView messageLabel =
			dialogView.findViewById(se.synenia.media.reader.R.id.message_label);
		messageLabel
			.setTypeface(Font.LATO.getTypeface(this, FontWeight.REGULAR));
		messageLabel.setText(R.string.connection_error_server_unavailable);
		titleLabel.setTextSize((float) ViewUtils.spToPx(10.0));
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogView);
		final AlertDialog audioErrorDialog = dialogBuilder.show();

		final View okButton = dialogView.findViewById(se.synenia.media.reader.R.id.ok_button);
		okButton.setOnClickListener(
			v -> dismissAudioErrorDialog(audioErrorDialog, v));
	}

	/**
	 * Fetches only while online, one job per component. A one-element array serves as the counter
	 * because the anonymous job class cannot change a local int. With three components, the third
	 * onDone sets firstDownload to false. An empty list posts no jobs, so firstDownload stays
	 * true.
	 */
	private void fetchStartpageIssues(List<StartPageComponentData> titlesAndLimit) {
		if (!firstDownload) {
			EventBus.getDefault().post(new UpdateComponentsEvent());
		}
		if (ConnectivityUtils.isConnectedToInternet()) {
			final int[] finishedCounter = {0};
			final int dataToFinish = titlesAndLimit.size();
			for (final StartPageComponentData data : titlesAndLimit) {
				ApiRequestHandler.postRequest(new FetchIssueListsJob(
					data.getTitles(),
					data.getLimit(),
					data.getIssueIds(),
					true,
					true) {
					@Override
					public void onDone(
						List<Integer> completedIds,
						List<Integer> invalidIds,
						Map<List<Integer>, Throwable> exceptions) {
						// Every id group that failed is logged, and IOException failures get an
						// extra error entry; the counter still moves on, so a failed job also
						// counts as finished.
						for (Map.Entry<List<Integer>, Throwable> entry :
							exceptions.entrySet()) {
							ErrorLogger.warn(entry.getKey());
							if (entry.getValue() instanceof IOException) {
								ErrorLogger.error();
							}
						}
						finishedCounter[0]++;
						if (finishedCounter[0] == dataToFinish) {
							firstDownload = false;
						}
					}
				});
			}
		}
	}

	/**
	 * Returns null when the page is not yet created or is not a WebFragment.
	 */
	private WebFragment getCustomTabFragment(int position) {
		Fragment fragment =
			startPageFragmentsAdapter.getFragmentByPosition(position);
		if (fragment instanceof WebFragment) {
			return (WebFragment) fragment;
		}

		return null;
	}

	private void handleStartPageConfigFetchingError() {
		if (viewPagerIsSet) {
			sendNoInternetEvent();
		} else {
			setupNoAppconfigView();
		}
	}

	private void handleTabReselected(String tabId) {
		Fragment fragmentById =
			startPageFragmentsAdapter.getFragmentById(tabId);
		if (fragmentById instanceof ReselectableTab) {
			((ReselectableTab) fragmentById).onReselected();
		}
	}

	private void invokeInstructionFragmentMethods(boolean moveForward, String action) {
		Fragment instructionsFragment =
			getSupportFragmentManager()
				.findFragmentByTag(INSTRUCTIONS_FRAGMENT_TAG);
		// Acts only when the shown instructions fragment is an InstructionsFragment. "move" pages
		// forward or back, "done" runs the done action, and the action is matched without regard
		// to case.
		if (instructionsFragment != null && (instructionsFragment instanceof InstructionsFragment)) {
			if (action.equalsIgnoreCase("move") &&
				instructionsFragment instanceof InstructionsFragment) {
				if (moveForward) {
					((InstructionsFragment) instructionsFragment).moveToNextPage();
				} else {
					((InstructionsFragment)
						instructionsFragment).moveToPreviousPage();
				}
			} else if (action.equalsIgnoreCase("done") &&
				instructionsFragment instanceof InstructionsFragment) {
				((InstructionsFragment)
					instructionsFragment).doneButtonClickListener();
			}
		}
	}

	/**
	 * True only when the current page is a custom web tab whose WebFragment stepped back in its
	 * own history.
	 */
	private boolean isCurrentTabWebAndGoingBack() {
		int currentItemIndex = viewBinding.viewPager.getCurrentItem();
		if (startPageFragmentsAdapter.isPositionACustomTab(currentItemIndex)) {
			WebFragment webFragment =
				getCustomTabFragment(currentItemIndex);
			return webFragment != null && webFragment.goBack();
		}
		return false;
	}

	private boolean isTitlePickerShown() {
		final Fragment titlePickerFragment =
			getSupportFragmentManager()
				.findFragmentByTag(TAG_TITLE_PICKER);
		return titlePickerFragment != null;
	}

	private void finishSplashAnimationNow() {
		viewBinding.splashScreen.setVisibility(View.GONE);
		// The loading dialog appears only on a non-first start, and only if no config has arrived
		// during the splash; onStartPageModelLoadedNow closes it.
		if (Preferences.hasAppStartedBefore() && !appConfigUpdated) {
			showProgressDialog(
				getString(
					R.string.startpage_loading_dialog),
				null);
		}
	}

	private static void disableCustomPushProvider(Repository repository) {
		PushDispatcherInstanceHolder.Companion.pushMessagesDispatcher(repository).disableCustomPushProvider();
	}

	private static void enableCustomPushProvider(Repository repository) {
		PushDispatcherInstanceHolder.Companion.pushMessagesDispatcher(repository).enableCustomPushProvider();
	}

	private void onNotificationToggledNow(Boolean isEnabled) {
		if (isEnabled) {
			ensureNotificationsEnabledInPrenlyBackend();
		} else {
			ensureNotificationsDisabledInPrenlyBackend();
		}
	}

	/**
	 * An event whose content comes back null is skipped. Subscription and purchase side effects
	 * open their dialogs, and other side effect types are ignored.
	 */
	private void onUiEventNow(StartPageViewModel.StartPageUiEvent startPageUiEvent) {
		StartPageViewModel.StartPageSideEffect sideEffect =
			startPageUiEvent.getContentIfNotHandled();
		if (sideEffect != null) {
			if (sideEffect instanceof StartPageViewModel.ShowSubscriptionDialog) {
				showSubscriptionDialog();
			} else if (sideEffect instanceof StartPageViewModel.ShowPurchaseDialog) {
				StartPageViewModel.ShowPurchaseDialog sideEffectPurchaseFlow =
					(StartPageViewModel.ShowPurchaseDialog) sideEffect;

				showPurchaseDialog(
					sideEffectPurchaseFlow.getIssueInfo(),
					sideEffectPurchaseFlow.getRetryCallback()
				);
			}
		}
	}

	/**
	 * No-op callback for the title cache refresh: the lists it receives are not needed here.
	 */
	private static void ignoreListsNow(List p1, List p2) {
	}

	private void onProviderInstallFailedNow(DialogInterface dialog) {
		onProviderInstallerNotAvailable();
	}

	private void showTitlePickerOnResumeNow(Object it) {
		showTitlePickerFragment();
	}

	private void showInstructionsOnResumeNow(Object it) {
		showInstructionsFragment();
	}

	private void showTransferFavoritesOnResumeNow(ShowFavoritesEffect data) {
		showTransferFavoritesDialog(data);
	}

	private void onConsentIntroRequestedNow(Boolean isConsentIntroRequested) {
		if (isConsentIntroRequested) {
			ConsentManagementModuleHolder.displayCmpIntroDialog(StartPageActivity.this);
		}
	}

	/**
	 * The loading dialog is closed before setup, so an error model that shows the no-app-config
	 * view is not covered by it.
	 */
	private void onStartPageModelLoadedNow(StartPageModel startPageModel) {
		hideProgressDialog();
		setupStartPage(startPageModel);
	}

	/**
	 * Plain tabs and web tabs select pager positions, screen destinations go through
	 * navigateToDeeplink, and replica destinations open the reader directly; any other type is
	 * ignored.
	 */
	private void handleDestinationNow(StartPageDestination startPageDestination) {
		if (startPageDestination instanceof StartPageDestination.Tab) {
			StartPageDestination.Tab tab =
				(StartPageDestination.Tab) startPageDestination;
			selectTabInTabLayout(tab.getIndex());
		} else if (startPageDestination instanceof StartPageDestination.CustomTab) {
			StartPageDestination.CustomTab customTab =
				(StartPageDestination.CustomTab) startPageDestination;
			navigateToCustomTab(customTab.getIndex(), customTab.getLink());
		} else if (startPageDestination instanceof StartPageDestination.Screen) {
			StartPageDestination.Screen destination =
				(StartPageDestination.Screen)
					startPageDestination;
			navigateToDeeplink(destination.getDestination());
		} else if (startPageDestination instanceof StartPageDestination.Replica) {
			StartPageDestination.Replica replicaPendingIssue =
				(StartPageDestination.Replica) startPageDestination;
			ReplicaNavigationHelper.INSTANCE.openIssue(
				replicaPendingIssue.getContextIssueIdentifier(),
				replicaPendingIssue.getIssue(),
				replicaPendingIssue.getPartId(),
				replicaPendingIssue.getPageNr(),
				replicaPendingIssue.getSearchBoxes(),
				replicaPendingIssue.getReplicaDestination(),
				StartPageActivity.this
			);
		}
	}

	/**
	 * Callback from the download service once the pending issue is ready. It opens the reader at
	 * the given part, article and page.
	 */
	private void openReplicaPendingIssueNow(
		IssueIdentifier contextIssueIdentifier,
		Issue issue,
		int partId,
		int articleId,
		int pageNr) {
		ReplicaNavigationHelper.INSTANCE.openIssue(
			contextIssueIdentifier,
			issue,
			partId,
			articleId,
			pageNr,
			StartPageActivity.this
		);
	}

	/**
	 * With a podcasts tab, that tab is selected and the channel details open on top. Without one,
	 * browser and details are started as a back stack, so going back from details lands on the
	 * browser.
	 */
	private void openPodcastChannelNow(Destination.PodcastChannel podcastChannel) {
		TabPage.TabPageType podcastTabType =
			TabPage.TabPageType.PODCASTS;
		if (containsTab(podcastTabType)) {
			setStartPageFragmentFromTabType(podcastTabType);
			PodcastDetailsActivity
				.Companion.startPodcastDetailsActivity(
					this,
					podcastChannel
						.getChannelSlug()
				);
		} else {
			startActivities(
				new Intent[] {
					PodcastBrowserActivity.Companion.podcastBrowserIntent(
						this),
					PodcastDetailsActivity.Companion
						.podcastDetailsIntent(
							this,
							podcastChannel
								.getChannelSlug())});
		}
	}

	/**
	 * Same choice as for a channel, with the episode screen added on top of the details. Both
	 * title strings are empty and the last argument is null.
	 */
	private void openPodcastEpisodeDestinationNow(Destination.PodcastChannelEpisode sideEffect) {
		TabPage.TabPageType podcastType = TabPage.TabPageType.PODCASTS;
		if (containsTab(podcastType)) {
			setStartPageFragmentFromTabType(podcastType);
			startActivities(
				new Intent[] {
					PodcastDetailsActivity.Companion.podcastDetailsIntent(
						this,
						sideEffect.getChannelSlug()),
					PodcastEpisodeActivity.Companion.podcastEpisodeIntent(
						this,
						sideEffect.getChannelSlug(),
						"",
						"",
						sideEffect.getEpisodeSlug(),
						null
					)
				}
			);
		} else {
			startActivities(
				new Intent[] {
					PodcastBrowserActivity.Companion.podcastBrowserIntent(
						this),
					PodcastDetailsActivity.Companion.podcastDetailsIntent(
						this,
						sideEffect.getChannelSlug()),
					PodcastEpisodeActivity.Companion.podcastEpisodeIntent(
						this,
						sideEffect.getChannelSlug(),
						"",
						"",
						sideEffect.getEpisodeSlug(),
						null
					)
				}
			);
		}
	}

	/**
	 * Selects the title page tab, or the first tab if that type is missing, and then asks the
	 * titles overview fragment to open the title; nothing more happens if that fragment is not
	 * attached.
	 */
	private void openTitleDestinationNow(Destination.Title titleDestination) {
		setStartPageFragmentFromTabType(
			TabPage.TabPageType.TITLE_PAGE);

		TitlesOverviewFragment titlesOverviewFragment =
			getTitleOverviewFragment();
		if (titlesOverviewFragment != null) {
			titlesOverviewFragment
				.launchOpenTitle(
					titleDestination
						.getTitleId());
		}
	}

	/**
	 * Destination types not listed here are ignored.
	 */
	private void navigateToDeeplink(ScreenDestination destination) {
		if (destination instanceof Destination.SectionPage) {
			openSectionPageDestination((Destination.SectionPage) destination);
		} else if (destination instanceof Destination.ChooseTitle) {
			openTitlePickerDestination((Destination.ChooseTitle) destination);
		} else if (destination instanceof Destination.Title) {
			openTitleDestination((Destination.Title) destination);
		} else if (destination instanceof Destination.PodcastChannel) {
			openPodcastDestination((Destination.PodcastChannel) destination);
		} else if (destination instanceof Destination.PodcastChannelEpisode) {
			openPodcastEpisodeDestination((Destination.PodcastChannelEpisode) destination);
		}
	}

	private void onProviderInstallerNotAvailable() {
	}

	/**
	 * Asks the view model to fetch again and hides the no-app-config view until the next error
	 * shows it.
	 */
	private void onNoAppConfigRetryClickedNow(View view) {
		((StartPageViewModel) viewModel.getValue()).retryClicked();
		viewBinding.noAppConfigView.getRoot().setVisibility(View.GONE);
	}

	private void onCloseApplicationConfirmedNow(DialogInterface dialog, int id) {
		closeApplication();
	}

	/**
	 * Records the decline before closing the dialog, so the rationale is not offered again.
	 */
	private static void onRationaleDeclinedNow(DialogInterface dialog, int which) {
		Preferences.setUserDeclinedNotificationPermissionRationale();
		dialog.dismiss();
	}

	private void onTransferFavoritesConfirmedNow(DialogInterface dialog, int which) {
		((StartPageViewModel) viewModel.getValue()).transferTitles();
	}

	private void openSectionPageDestination(Destination.SectionPage data) {

	}

	private void openTitleDestination(Destination.Title data) {
		// Posted to the pager's queue, so the tab switch and fragment lookup run on a later
		// main-thread pass instead of inside the destination callback.
		viewBinding.viewPager.post(() -> StartPageActivity.this.openTitleDestinationNow(data));
	}

	private void openTitlePickerDestination(Destination.ChooseTitle data) {
		showTitlePickerFragment();
	}

	private void openPodcastDestination(Destination.PodcastChannel data) {
		viewBinding.viewPager.post(() -> StartPageActivity.this.openPodcastChannelNow(data));
	}

	private void openPodcastEpisodeDestination(Destination.PodcastChannelEpisode data) {
		viewBinding.viewPager.post(() -> StartPageActivity.this.openPodcastEpisodeDestinationNow(data));
	}

	/**
	 * Callable from any thread. The job runs on the main thread at the end of the next onResume,
	 * or the current one if it is still emptying the queue.
	 */
	public static void runWhenResumed(Runnable job) {
		synchronized (onResumeJobs) {
			onResumeJobs.add(job);
		}
	}

	private void sendNoInternetEvent() {
		EventBus.getDefault().post(NoInternetConnectionEvent.autoDetermineCause());
	}

	private void setCurrentStartPageFragmentItem(int pos) {
		viewBinding.viewPager.setCurrentItem(pos, false);
	}

	/**
	 * An unknown tab id falls back to the first page; the switch happens without animation.
	 */
	private void setStartPageFragmentFromTabId(String tabId) {
		int position =
			startPageFragmentsAdapter.getPositionFromId(tabId);
		if (position < 0) {
			position = 0;
		}

		viewBinding.viewPager.setCurrentItem(position, false);
	}

	/**
	 * Before the views exist, the type is stored and applied by setupStartPage. Afterwards an
	 * unknown type selects page 0.
	 */
	private void setStartPageFragmentFromTabType(TabPage.TabPageType tabType) {
		if (viewBinding == null) {
			pendingOpenTabType = tabType;
			return;
		}

		int position =
			startPageFragmentsAdapter.getPositionFromTabType(tabType);
		if (position < 0) {
			position = 0;
		}

		viewBinding.viewPager.setCurrentItem(position, false);
	}

	private void setStatusBarColor(int color) {
		Window window = getWindow();
		// The window must draw the system bar background and must not be translucent, or the
		// status bar color has no effect. The audio player view model is told about the new color
		// as well.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(color);

		audioPlayerViewModel.statusBarColorChanged(color);
	}

	/**
	 * Applies the regular and bold fonts, shows the no-app-config view, and connects its retry
	 * text to a new config fetch.
	 */
	private void setupNoAppconfigView() {
		Typeface font = Font.LATO.getTypeface(this, FontWeight.REGULAR);
		Typeface fontBold = Font.LATO.getTypeface(this, FontWeight.BOLD);

		viewBinding.noAppConfigView.noInternetText.setTypeface(
			fontBold);
		viewBinding.noAppConfigView.retryInstructionsText.setTypeface(
			font);
		viewBinding.noAppConfigView
			.getRoot()
			.setVisibility(View.VISIBLE);
		viewBinding.noAppConfigView.retryText.setTypeface(
			Font.LATO.getTypeface(this, FontWeight.REGULAR));
		viewBinding.noAppConfigView.retryText.setOnClickListener(
			(view) -> onNoAppConfigRetryClickedNow(view));
	}

	private boolean shouldRemoveInstructionsFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(INSTRUCTIONS_FRAGMENT_TAG) != null;
	}

	/**
	 * While a modal dialog is open the request is dropped; otherwise the view model decides which
	 * access dialog to show.
	 */
	private void showAccessDialog(IssueInfo stubIssueInfo, Runnable retryCallback) {
		if (dialogIsOpen) {
			return;
		}

		((StartPageViewModel) viewModel.getValue()).showAccessDialog(stubIssueInfo, retryCallback);
	}

	/**
	 * Without a part id the article reader opens with -1. With a part that has valid links, its
	 * first article is used; if the part has no article, the replica reader opens that part at
	 * page 0 instead. The reader starts with request code 1.
	 */
	private void startArticleActivity(final IssueIdentifier issueIdentifier,
		final Issue issue,
		int partId,
		int articleId) {
		int articleIdToOpen = -1;
		if (partId != -1) {
			// Check partId and articleId valid
			IssuePart issuePart =
				issue.getIssuePartById(partId);
			if (!issuePart.hasNoValidIdLinks()) {
				articleIdToOpen = issuePart.getFirstArticleId();
				if (articleIdToOpen == -1) {
					startReplicaActivity(
						issueIdentifier,
						issue,
						partId,
						0,
						-1,
						-1,
						null
					);
					return;
				}
			}
		}
		startActivityForResult(ArticleReaderActivity
			.buildActivityIntent(this,
				issueIdentifier,
				issue.getIdentifier(),
				articleIdToOpen,
				null), 1);
	}

	/**
	 * For a part with valid links, the given spread id is replaced by the part's first spread; if
	 * that is -1, the article reader opens instead. A set article id opens the replica at that
	 * article, and otherwise it opens at the spread, page and search boxes.
	 */
	private void startReplicaActivity(final IssueIdentifier issueIdentifier, final Issue issue,
		int partId, int articleId, int pageNr, int spreadId, ReplicaSearchBoxes searchBoxes) {
		if (partId != -1) {
			// Check partId and spreadId valid
			IssuePart issuePart =
				issue.getIssuePartById(partId);
			if (!issuePart.hasNoValidIdLinks()) {
				int firstSpreadId = issuePart.getFirstSpreadId();
				spreadId = firstSpreadId;
				if (spreadId == -1) {
					startArticleActivity(issueIdentifier, issue, partId, articleId);
					return;
				}
			}
		}

		if (articleId != -1) {
			startActivity(ReplicaActivity
				.startActivityWithDestinationIntent(
					this, issueIdentifier,
					issue.getIdentifier(),
					new ReplicaSubDestination.Article(articleId)));
		} else {
			startActivity(ReplicaActivity
				.startActivityIntent(this,
					issueIdentifier, issue.getIdentifier(), spreadId, pageNr, searchBoxes));
		}
	}

	/**
	 * True when it actually moved from another page to page 0, which lets the back press stop
	 * there.
	 */
	private boolean switchToFirstTab() {
		if (viewBinding.viewPager.getCurrentItem() != 0) {
			viewBinding.viewPager.setCurrentItem(0, false);

			return true;
		}

		return false;
	}

	public void fetchAppConfig(boolean forceNewFetch) {
		((StartPageViewModel) viewModel.getValue()).fetchAppConfig(forceNewFetch);
	}

	/**
	 * Uses the selected text color from the last successful model, falling back to the primary
	 * color before any model arrives.
	 */
	public int getTabBarTintColor() {
		if (successStartPageModel != null) {
			return successStartPageModel.getTabPagesModel().getTabBarSelectedTextColor().resolveColor(this);
		}
		return ContextCompat.getColor(this, R.color.primary_color);
	}

	@Override
	public void hideAudioPlayer() {
		viewBinding.audioPlayer.animateHide();
	}

	/**
	 * Synchronized with the other synchronized methods of the activity. Nulling the field lets it
	 * be called repeatedly with no effect.
	 */
	public synchronized void hideProgressDialog() {
		if (downloadProgressDialog != null) {
			downloadProgressDialog.dismiss();
			downloadProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Play services error dialog's result is consumed here and not passed to super.
		if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
			// The provider install is retried in onPostResume
			retryProviderInstall = true;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Releases billing and unregisters from the event bus, then swaps in an empty view so the
		// bound view tree is detached before the base class is destroyed.
		BillingManager.getInstance().release();
		EventBus.getDefault().unregister(this);
		setContentView(new View(this));
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// D-pad right and left page the instructions and Enter finishes them. These three keys are
		// reported as handled even when no instructions are shown.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				invokeInstructionFragmentMethods(true, "move");
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				invokeInstructionFragmentMethods(false, "move");
				return true;

			case KeyEvent.KEYCODE_ENTER:
				invokeInstructionFragmentMethods(false, "done");
				return true;

			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * The view model receives the new intent before the base class handles it.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		((StartPageViewModel) viewModel.getValue()).handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onOpenLoginPageButtonClicked() {
		openSettingsTab();
	}

	@Override
	public void onPause() {
		// Events posted while paused are not delivered to this activity, and any open progress
		// dialog is closed.
		hideProgressDialog();
		EventBus.getDefault().unregister(StartPageActivity.this);
		super.onPause();
	}

	/**
	 * Once the security provider is installed, the view model may reload the thumbnails.
	 */
	@Override
	public void onProviderInstalled() {
		((StartPageViewModel) viewModel.getValue()).reloadThumbnailsIfNeeded();
	}

	public void openMyContentTab() {
		setStartPageFragmentFromTabType(TabPage.TabPageType.MY_CONTENT);
	}

	/**
	 * Does nothing without a pending issue. Otherwise the download service opens it through
	 * openReplicaPendingIssueNow, and the pending id is cleared straight away.
	 */
	public void openPendingIssue() {
		IssueIdentifier issueIdentifier = issueIdentifierToOpen;
		if (issueIdentifier == null) {
			return;
		}
		IssueDownloadService
			.forIssue(issueIdentifier)
			.with(this::openReplicaPendingIssueNow)
			.open();
		issueIdentifierToOpen = null;
	}

	public void openPodcastBrowser() {
		TabPage.TabPageType podcastsType =
			TabPage.TabPageType.PODCASTS;
		// The podcasts tab is used when present; otherwise the browser opens as its own activity.
		if (containsTab(podcastsType)) {
			setStartPageFragmentFromTabType(podcastsType);
		} else {
			startActivity(
				PodcastBrowserActivity.Companion
					.podcastBrowserIntent(this)
			);
		}
	}

	public void openSettingsTab() {
		setStartPageFragmentFromTabType(TabPage.TabPageType.SETTINGS);
	}

	/**
	 * Ignored before the views exist; otherwise it selects the page without animation.
	 */
	public void selectTabInTabLayout(int pos) {
		if (viewBinding == null) {
			return;
		}

		viewBinding.viewPager.setCurrentItem(pos, false);
	}

	@Override
	public void setDialogIsOpen(boolean newIsOpenValue) {
		dialogIsOpen = newIsOpenValue;
	}

	@Override
	public void showAudioPlayer() {
		viewBinding.audioPlayer.animateAppear();
	}

	/**
	 * Any existing dialog is closed first, so at most one is shown. It then stops while a modal
	 * dialog is open or the no-app-config view is visible. Cancelling a dialog created with an
	 * issue id also cancels that issue's download job.
	 */
	public void showProgressDialog(final String message, final IssueIdentifier identifier) {
		hideProgressDialog();

		if (dialogIsOpen) {
			return;
		}
		if (viewBinding.noAppConfigView.getRoot().getVisibility() == View.VISIBLE) {
			return;
		}

		downloadProgressDialog = new ProgressDialog(this);
		downloadProgressDialog.setIndeterminate(true);
		downloadProgressDialog.setMessage(message);

		if (identifier != null) {
			downloadProgressDialog
				.setOnCancelListener(
					dialogInterface ->
						IssueDownloadService.cancelJob(identifier));
		}
		downloadProgressDialog.show();
	}

	/**
	 * Skipped while a dialog is open or a purchase is running. It sets dialogIsOpen, which stays
	 * true until setDialogIsOpen(false) is called, before showing the modal for the issue.
	 */
	public void showPurchaseDialog(IssueInfo issueInfo, Runnable retryCallback) {
		if (dialogIsOpen) {
			return;
		}

		if (BillingManager.getInstance().isPurchaseInProgress()) {
			return;
		}

		dialogIsOpen = true;

		PurchaseModalDialog purchaseModalDialog =
			PurchaseModalDialog.newInstance(
				issueInfo.getIdentifier(),
				issueInfo.thumbnail,
				issueInfo.name,
				retryCallback
			);
		purchaseModalDialog.show(this);
	}

	/**
	 * Unlike the purchase dialog, it opens without checking dialogIsOpen.
	 */
	public void showSubscriptionDialog() {
		SubscriptionModalDialog subscriptionModalDialog =
			SubscriptionModalDialog.newInstance();
		subscriptionModalDialog.show(this);
	}

	/**
	 * The view model decides what happens; the actual removal comes back through
	 * removeInstructionsPageFlow, which onResume connects to removeInstructionsFragment.
	 */
	public void startRemoveInstructionsFragmentFlow() {
		((StartPageViewModel) viewModel.getValue()).removeInstructionsPage();
	}
}
