/*
 * Shows the start page inside a StartPageView and switches between its content and a
 * connection-error panel. onAttach stores the hosting StartPageActivity, and onCreate needs it in
 * order to get the activity-scoped HomePageViewModel. The view model's UI data drives
 * updateStartPage, and its events reach onStartPageRefreshed through CallbackDispatcher case 2.
 * onViewCreated looks up the title-picker views that the onStart and onResume subscriptions later
 * toggle and observe. Connection errors clear the page and show the no-internet holder, whose
 * retry action asks the activity to fetch the app config again.
 */
package se.synenia.media.reader.screens.startpage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.koin.android.compat.SharedViewModelCompat;

import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.databinding.DialogConnectionErrorBinding;
import se.synenia.media.reader.databinding.FragmentStartPageBinding;
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent;
import se.synenia.media.reader.event.net.NoInternetCause;
import se.synenia.media.reader.event.net.NoInternetConnectionEvent;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.issuemanager.IssueManager;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.job.DeleteOldStartPagesJob;
import se.synenia.media.reader.screens.ConnectionErrorViewUtil;
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter;
import se.synenia.media.reader.screens.startpage.model.HomePageModel;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.EventObserver;
import se.synenia.media.reader.utils.PrenlyDialogBuilder;
import se.synenia.media.reader.widget.startpage.StartPageView;
import se.synenia.prenly.domain.model.HttpError;
import se.synenia.prenly.domain.model.IssueInfo;
import se.synenia.prenly.domain.model.StartPageData;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import com.jakewharton.rxbinding2.view.RxView;
import com.uber.autodispose.AutoDispose;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import unnamed.ErrorLogger;

/**
 * Hosts the startPageView
 */
public class StartPageFragment extends BaseFragment {

	private static final String TAG = "StartPageFragment";

	FragmentStartPageBinding binding;
	private StartPageView startPageView = null;
	private StartPageActivity activity;
	private Bundle savedInstanceState = null;
	private View userTitlePickerButton;
	private View buttonStartMargin;

	/**
	 * Used only to delete a downloaded issue once the user confirms the removal dialog.
	 */
	private final IssueManager issueManager = PrenlyIssueManager.getInstance();
	private HomePageViewModel homePageViewModel;

	/**
	 * Resolved lazily through Koin as a view model shared with the host, and cast to
	 * StartPageViewModel at each getValue call.
	 */
	private final Lazy startPageViewModel = SharedViewModelCompat.sharedViewModel(this, StartPageViewModel.class);
	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
	private StartPageAdapter.OnStarPageFragmentContentScrolled onStarPageFragmentContentScrolled;

	public static StartPageFragment newInstance() {
		return new StartPageFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host of any other type leaves activity null, so onCreate skips view-model setup and
		// every activity-dependent call becomes a no-op.
		if (context instanceof StartPageActivity) {
			this.activity = (StartPageActivity) context;
		} else {
			ErrorLogger.e(new Object[0]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		StartPageActivity activity = this.activity;
		// Without an attached StartPageActivity there is no store to scope the view model to, so
		// no observers are registered.
		if (activity == null) return;

		// Activity-scoped view model, stored under the provider's default key
		ViewModelStore viewModelStore = activity.getViewModelStore();
		ViewModelProvider.Factory defaultViewModelProviderFactory = activity.getDefaultViewModelProviderFactory();
		CreationExtras defaultViewModelCreationExtras = activity.getDefaultViewModelCreationExtras();
		ViewModelProvider viewModelProvider = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
		KClass<HomePageViewModel> modelClass = JvmClassMappingKt.getKotlinClass(HomePageViewModel.class);
		String qualifiedName = modelClass.getQualifiedName();
		if (qualifiedName == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		// This key matches the one ViewModelProvider.get(Class) builds, so the fragment receives
		// the same instance the activity or other screens get by class alone.
		homePageViewModel = viewModelProvider.get(
				"androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
		homePageViewModel.subscribeForHomePageUiState();

		homePageViewModel.uiData().observe(
				this, it -> updateStartPage((HomePageModel) it)
				);
		// Case 2 routes each event payload, a Boolean, to onStartPageRefreshed on this fragment.
		homePageViewModel.uiEvents().observe(
				this, new EventObserver<>(new CallbackDispatcher(this, 2))
				);
	}

	/**
	 * Returns Unit because it is invoked through CallbackDispatcher as a function result; the
	 * Boolean value itself is ignored.
	 */
	Unit onStartPageRefreshed(Boolean refreshed) {
		if (startPageView != null) {
			startPageView.viewRefreshed();
		}
		return Unit.INSTANCE;
	}

	@Override
	public void onResume() {
		View userTitlePickerButton = this.userTitlePickerButton;
		Observable<Object> clicks = RxView.clicks(userTitlePickerButton);
		TimeUnit unit = TimeUnit.SECONDS;
		Scheduler scheduler = Schedulers.computation();
		Objects.requireNonNull(unit, "unit is null");
		Objects.requireNonNull(scheduler, "scheduler is null");
		// throttleFirst lets the first click through and drops others for 3 seconds; clicks at 0
		// s, 1 s, 2.5 s and 3.2 s open the picker at 0 s and 3.2 s only.
		Observable<Object> timedClicks = clicks.throttleFirst(3L, unit, scheduler);
		// A new subscription is made on every resume and is disposed through
		// lifecycleScopeProvider, so repeated resumes do not stack dialogs.
		AutoDispose.autoDisposable(lifecycleScopeProvider).apply(timedClicks)
				.subscribe(click -> showTitlePickerDialog());
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Visibility updates reuse the views found in onViewCreated, which runs before onStart.
		Observable<Boolean> showTitlePicker = ((StartPageViewModel) startPageViewModel.getValue()).showTitlePicker();
		AutoDispose.<Boolean>autoDisposable(lifecycleScopeProvider).apply(showTitlePicker)
				.subscribe(show -> updateTitlePickerVisibility((Boolean) show));
		// Each emission only reaches the page view when it exists; its value is ignored.
		Observable<Object> reloadThumbnailsIfNeededFlow = ((StartPageViewModel) startPageViewModel.getValue()).reloadThumbnailsIfNeededFlow;
		AutoDispose.autoDisposable(lifecycleScopeProvider).apply(reloadThumbnailsIfNeededFlow)
				.subscribe(it -> reloadThumbnailsIfNeeded());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentStartPageBinding.inflate(inflater, container, false);
		startPageView = binding.getRoot();

		// Reports the scroll offset in pixels, read at the moment of each scroll change.
		onScrollChangedListener = () -> {
			int scrollY = binding.scrollView.getScrollY();
			// Scrolls are forwarded only when a listener was set and the fragment is resumed, so
			// layout-driven scrolls while paused are not reported.
			if (onStarPageFragmentContentScrolled != null && isResumed()) {
				onStarPageFragmentContentScrolled.onScrolled(scrollY);
			}
		};
		ViewTreeObserver vto = binding.scrollView.getViewTreeObserver();
		// The listener is removed in onDestroyView so the old scroll view does not keep calling
		// into this fragment after its view is replaced.
		vto.addOnScrollChangedListener(onScrollChangedListener);
		return startPageView;
	}

	public void updateStartPage(HomePageModel homePageModel) {
		if (startPageView != null) {
			startPageView.viewRefreshed();
			// An error result clears the current entries before showing the error panel, so stale
			// content does not stay behind the message.
			if (homePageModel.getStartPageContent() instanceof HomePageModel.StartPageContent.Error) {
				if (startPageView != null) {
					startPageView.clearEntries();
				}
				showConnectionErrorView(errorCause(((HomePageModel.StartPageContent.Error) homePageModel.getStartPageContent()).getThrowable()), binding.noInternetHolder);
			} else {
				StartPageData startPageData = getStartPageData(homePageModel);
				String checksum = homePageModel.getStartPageChecksum();
				String checksumWithTitles = homePageModel.getStartPageWithTitlesChecksum();
				// Without both data and a checksum the page is left untouched, including any error
				// panel already shown.
				if (startPageData != null && checksum != null) {
					startPageView.init(checksum, checksumWithTitles, startPageData, savedInstanceState, homePageModel.getUserPreferredTitle());
					hideConnectionErrorView();
					// The current checksum is handed to DeleteOldStartPagesJob after each
					// successful init.
					new DeleteOldStartPagesJob(checksum).execute();
				}
			}
		}
	}

	/**
	 * Assumes any non-Error content is Content; callers reach it only in the else branch of
	 * updateStartPage.
	 */
	private static StartPageData getStartPageData(HomePageModel homePageModel) {
		return ((HomePageModel.StartPageContent.Content) homePageModel.getStartPageContent()).getStartPageData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (startPageView != null) startPageView.destroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView always sets the listener, so it is null here only if no view was created.
		if (null != onScrollChangedListener) {
			binding.scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (startPageView != null) startPageView.onDetach();
		// Clearing the reference makes call, openMyContentFromError and the tint lookup skip their
		// work after detach.
		activity = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (startPageView != null) startPageView.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupConnectionErrorView();

		userTitlePickerButton = view.findViewById(se.synenia.media.reader.R.id.user_title_picker_button);
		buttonStartMargin = view.findViewById(se.synenia.media.reader.R.id.button_start_margin);
	}

	public void setOnContentScrolledListener(StartPageAdapter.OnStarPageFragmentContentScrolled onStarPageFragmentContentScrolled) {
		this.onStarPageFragmentContentScrolled = onStarPageFragmentContentScrolled;
	}

	/**
	 * Runs the callback only while a StartPageActivity is attached; otherwise the request is
	 * silently dropped.
	 */
	private void call(ActivityVoidCallback callback) {
		if (null != activity) {
			callback.run(activity);
		}
	}

	public interface ActivityVoidCallback {
		void run(StartPageActivity activity);
	}

	private void setupConnectionErrorView() {
	}

	/**
	 * Hides the error panel right away, whether or not the refetch can run, so a later failure can
	 * show it again.
	 */
	private void onConnectionRetryClick(View view) {
		call(StartPageFragment::refetchAppConfig);
		hideConnectionErrorView();
	}

	private static void refetchAppConfig(StartPageActivity activity) {
		activity.fetchAppConfig(true);
	}

	private void openMyContentFromError(View view) {
		if (activity != null) {
			activity.openMyContentTab();
		}
	}

	private void hideConnectionErrorView() {
		if (null == startPageView) {
			return;
		}
		Dispatch.async.main(() -> startPageView.findViewById(se.synenia.media.reader.R.id.no_internet_holder).setVisibility(View.GONE));
	}

	private void showConnectionErrorDialog(
			NoInternetCause cause,
			DialogConnectionErrorBinding binding
	) {
		// Falls back to 0 as the tint when the fragment is detached.
		int tabBarTintColor = activity != null ?
				activity.getTabBarTintColor() :
				0;
		ConnectionErrorViewUtil.INSTANCE.displayConnectionErrorView(
				cause,
				binding,
				this::onConnectionRetryClick,
				this::openMyContentFromError,
				tabBarTintColor
		);
	}

	private void showConnectionErrorView(NoInternetCause cause, DialogConnectionErrorBinding binding) {
		// Skips work when the panel is already visible, so repeated errors do not rebuild it.
		if (null == startPageView || binding.getRoot().getVisibility() == View.VISIBLE) {
			return;
		}

		// The panel update is posted through Dispatch.async.main rather than applied inline.
		Dispatch.async.main(() -> showConnectionErrorDialog(
				cause,
				binding)
		);
	}

	@Deprecated
	public void onEventMainThread(NoInternetConnectionEvent noInternetConnectionEvent) {
		if (null != startPageView) {
			startPageView.viewRefreshed();
			startPageView.clearEntries();
		}

		// Uses the cause carried by the event, unlike the view-model path, which derives it from a
		// throwable.
		showConnectionErrorView(noInternetConnectionEvent.cause, binding.noInternetHolder);
	}

	/**
	 * Only ServerUnreachableError maps to UNREACHABLE_SERVER; any other throwable, or null, is
	 * reported as NO_INTERNET.
	 */
	private NoInternetCause errorCause(Throwable throwable) {
		if (throwable instanceof HttpError.ServerUnreachableError) {
			return NoInternetCause.UNREACHABLE_SERVER;
		}
		return NoInternetCause.NO_INTERNET;
	}

	private void showTitlePickerDialog() {
		(new UserTitlePickerDialog()).show(getChildFragmentManager(), "user_title");
	}

	public void onEventMainThread(StartPageAskRemoveIssueEvent askRemoveIssueEvent) {
		if (null != startPageView) {
			openRemoveIssueDialog(askRemoveIssueEvent.issueInfo);
		}
	}

	/**
	 * Open dialog asking if user is really sure about removing an issue.
	 */
	private void openRemoveIssueDialog(final IssueInfo issueInfo) {
		// Without a context the string resources cannot be read, so the dialog is not shown.
		if (null == getContext()) {
			return;
		}
		String title = getString(R.string.archive_delete_issue);
		String message = getString(R.string.archive_delete_issue_sub);
		PrenlyDialogBuilder builder = new PrenlyDialogBuilder(
				activity,
				title,
				message,
				dialog -> confirmRemoveIssue(issueInfo, dialog),
				dialog -> {
					//nop
				}
		);
		builder.setOkButtonContentDescription(getString(R.string.ok_delete_download));
		builder.show();
	}

	private void updateTitlePickerVisibility(Boolean showTitlePicker) {
		// When shown, the margin view becomes INVISIBLE so it keeps its space beside the button;
		// when hidden, both become GONE and take no space.
		if (showTitlePicker) {
			userTitlePickerButton.setVisibility(View.VISIBLE);
			buttonStartMargin.setVisibility(View.INVISIBLE);
		} else {
			userTitlePickerButton.setVisibility(View.GONE);
			buttonStartMargin.setVisibility(View.GONE);
		}
	}

	private void confirmRemoveIssue(IssueInfo issueInfo, Dialog dialog) {
		// The issue is deleted by its identifier before the dialog is dismissed.
		issueManager.deleteDownloadedIssue(issueInfo.getIdentifier());
		dialog.dismiss();
	}

	/**
	 * Public and null-checked, so it does nothing before onCreateView has built the page view.
	 */
	public void reloadThumbnailsIfNeeded() {
		if (startPageView != null) startPageView.reloadThumbnailsIfNeeded();
	}
}
