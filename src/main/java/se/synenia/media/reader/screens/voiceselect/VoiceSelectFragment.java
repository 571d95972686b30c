/*
 * Lists speech synthesis voices under a header row and passes the chosen voice to a view model.
 * onViewCreated finds the top bar views, colours them from Preferences and creates the adapter.
 * onResume needs that adapter for its click stream, so the view must exist before resume, as the
 * fragment lifecycle ensures. Voice lists and clicks are both observed on the main thread and
 * disposed through lifecycleScopeProvider.
 */
package se.synenia.media.reader.screens.voiceselect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.screens.voiceselect.adapter.VoiceSelectAdapter;
import se.synenia.media.reader.screens.voiceselect.adapter.model.HeaderDisplayObject;
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject;
import se.synenia.media.reader.utils.Preferences;

public class VoiceSelectFragment extends BaseFragment {

    private VoiceSelectViewModel viewModel;
    private VoiceSelectAdapter voiceSelectAdapter;
    private ImageButton backButton;
    private TextView topBarTitle;
    private View topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        ViewModelProvider resolver = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
        KClass<VoiceSelectViewModel> modelClass = JvmClassMappingKt.getKotlinClass(VoiceSelectViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString());
        }
        // This is the same default-key lookup as ViewModelProvider.get(Class), scoped to this
        // fragment's store, so the instance survives configuration changes.
        viewModel = (VoiceSelectViewModel) resolver.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeOn moves delivery to the main thread because updateVoices touches the adapter.
        Observable voiceUpdates = viewModel.voiceStream.observeOn(AndroidSchedulers.mainThread());
        ((ObservableSubscribeProxy) AutoDispose.autoDisposable(lifecycleScopeProvider).apply(voiceUpdates))
            .subscribe(voices -> updateVoices((List<VoiceSelectDisplayObject>) voices));
        // Clicked items arrive as voice strings and are handed to the view model, which performs
        // the actual selection.
        Observable voiceClicks = voiceSelectAdapter.voiceClickedStream.observeOn(AndroidSchedulers.mainThread());
        ((ObservableSubscribeProxy) AutoDispose.autoDisposable(lifecycleScopeProvider).apply(voiceClicks))
            .subscribe(voice -> onVoiceSelected((String) voice));
    }

    private void onVoiceSelected(String voice) {
        viewModel.selectVoice(voice);
    }

    /**
     *
     * @param v Is not used for anything here
     */
    private void onBackClicked(View v) {
        requireActivity().finish();
    }

    private void setupTopBar() {
        Context context = getContext();
        // Colours come from Preferences using the current context. The back icon is tinted with
        // the text colour so it matches the title.
        topBar.setBackgroundColor(Preferences.getTopbarColor(context));
        int topbarTextColor = Preferences.getTopbarTextColor(context);
        backButton.setImageTintList(ColorStateList.valueOf(topbarTextColor));
        topBarTitle.setTextColor(topbarTextColor);
    }

    private void updateVoices(List<VoiceSelectDisplayObject> displayObjects) {
        // The header is inserted directly into the emitted list at position 0, so that list must
        // be mutable. Each emission gets its own header.
        displayObjects.add(0, new HeaderDisplayObject(
            getString(R.string.choose_which_voice_to_use_for_speech_synthesis)));
        voiceSelectAdapter.setItems(displayObjects);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(se.synenia.media.reader.R.layout.fragment_select_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topBar = view.findViewById(se.synenia.media.reader.R.id.top_bar);
        topBarTitle = view.findViewById(se.synenia.media.reader.R.id.title_label);
        backButton = view.findViewById(se.synenia.media.reader.R.id.back_button);
        setupTopBar();
        // Finding back_button again gives the same view as backButton. Pressing it finishes the
        // whole hosting activity, not just this fragment.
        view.findViewById(se.synenia.media.reader.R.id.back_button).setOnClickListener(v -> onBackClicked(v));

        RecyclerView recyclerView = view.findViewById(se.synenia.media.reader.R.id.voice_list);
        // A new adapter is made each time the view is created, so the adapter onResume subscribes
        // to belongs to the current view.
        voiceSelectAdapter = new VoiceSelectAdapter();
        recyclerView.setAdapter(voiceSelectAdapter);
    }

}
