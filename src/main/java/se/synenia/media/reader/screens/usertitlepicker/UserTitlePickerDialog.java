/*
 * Shows a bottom sheet listing titles and forwards picks to a view model. onCreate resolves the
 * view model and builds the adapter. onCreateView and onViewCreated inflate the layout and attach
 * the adapter. onResume then wires the view model and adapter streams to the handlers below. The
 * view model decides when to close the sheet; the fragment only reacts to its close events by
 * dismissing.
 */
package se.synenia.media.reader.screens.usertitlepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import se.synenia.media.reader.R;
import se.synenia.media.reader.fragment.RxBottomSheetDialogFragment;
import se.synenia.media.reader.screens.usertitlepicker.adapter.TitleAdapter;
import se.synenia.media.reader.utils.CustomContentCollectionUtil;

import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.viewmodel.CreationExtras;
import io.reactivex.Observable;
import kotlin.reflect.KClass;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

public class UserTitlePickerDialog extends RxBottomSheetDialogFragment {
    private TitleAdapter adapter;
    private UserTitlePickerViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        // Resolving through this fragment's ViewModelStore returns the same instance across
        // configuration changes. The key string follows the format ViewModelProvider uses for its
        // default key.
        ViewModelProvider resolver = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
        KClass<UserTitlePickerViewModel> modelClass = JvmClassMappingKt.getKotlinClass(UserTitlePickerViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // Kotlin reports no qualified name for local or anonymous classes, and without one there
        // is no key to store the view model under.
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString());
        }
        viewModel = (UserTitlePickerViewModel) resolver.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
        // Built once per fragment instance; onViewCreated attaches it to the list and onResume
        // subscribes to its clicks, both after this point.
        adapter = new TitleAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume subscribes again, and each subscription is bound through AutoDispose to
        // scope, which decides when it is disposed.
        Observable<Object> closePageEffect = viewModel.closePageEffect;
        ((ObservableSubscribeProxy) closePageEffect.as(AutoDispose.autoDisposable(scope)))
                .subscribe(event -> onClosePageEffect(event));
        Observable titlesFlow = viewModel.titlesFlow;
        ((ObservableSubscribeProxy) titlesFlow.as(AutoDispose.autoDisposable(scope)))
                .subscribe(titles -> updateTitles((List<UserTitlePickerViewModel.DisplayTitle>) titles));
        Observable errorStream = viewModel.errorStream;
        ((ObservableSubscribeProxy) errorStream.as(AutoDispose.autoDisposable(scope)))
                .subscribe(message -> toast((String) message));
        Observable titleClickFlow = adapter.titleClickFlow;
        ((ObservableSubscribeProxy) titleClickFlow.as(AutoDispose.autoDisposable(scope)))
                .subscribe(displayTitle -> onTitleClicked((UserTitlePickerViewModel.DisplayTitle) displayTitle));
    }

    private void close() {
        dismiss();
    }

    /***************************************************
     *
     *                  RX events
     *
     **************************************************/
    private void onClosePageEffect(Object o) {
        close();
    }

    private void onTitleClicked(UserTitlePickerViewModel.DisplayTitle displayTitle) {
        viewModel.titleClicked(displayTitle);
    }

    private void toast(String message) {
        Context context = getContext();
        // The message is dropped when the fragment has no context, since a toast needs one.
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void updateTitles(List<UserTitlePickerViewModel.DisplayTitle> titles) {
        adapter.setItems(titles);
        // Every row is redrawn; no per-item change is reported to the list.
        adapter.notifyDataSetChanged();
    }


    /***************************************************
     *
     *                  View setup
     *
     **************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null when the fragment is shown as a dialog, so it picks the dialog
        // layout there and the page layout when embedded.
        int layout = (getDialog() != null) ?
                R.layout.dialog_user_title_picker
                : R.layout.fragment_user_title_picker;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.title_list);
        recyclerView.setAdapter(adapter);

        TextView label = view.findViewById(R.id.title_label);
        Locale locale = getResources().getConfiguration().locale;
        // The header text is looked up by key in custom content for the current locale, with the
        // choose_title string passed as the default.
        String text = CustomContentCollectionUtil.INSTANCE.getString("text_select_preferred_title_header", getString(se.synenia.media.reader.base.R.string.choose_title), locale);
        label.setText(text);
    }

}
