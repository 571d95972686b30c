package se.synenia.media.reader.screens.voiceselect;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.BaseFragmentActivity;

public class VoiceSelectActivity extends BaseFragmentActivity {

    /**
     * At the end of onCreate, we put a basic fragment in the content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_select);

        FragmentManager fm = getSupportFragmentManager();
        // Without a fragment manager the screen stays with the bare layout and no fragment; a
        // recreated screen keeps the fragment restored from its saved state.
        if (fm == null || savedInstanceState != null) return;

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.content, new VoiceSelectFragment(), null);
        // commit() does not allow state loss, so this must run before state is
        // saved.
        transaction.commit();
    }
}
