/*
 * Shows a single padded TextView whose text follows slideUpMode. setSlideUpMode may be called
 * before the view exists; the mode is then stored, and onCreateView applies it.
 */
package com.cybezo.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.zsyp.R;

/**
 * Shown while a voice comment is recorded. In slide-up mode (finger on the button) it says that
 * sliding away cancels; otherwise it says that releasing cancels.
 */
public class VoicePlayDialog extends DialogFragment {
    private TextView hintView;
    /**
     * Starts in slide-up mode.
     */
    private boolean slideUpMode = true;

    public static VoicePlayDialog show(FragmentManager manager) {
        VoicePlayDialog dialog = new VoicePlayDialog();
        // Shown under the tag "voice_record"; call setSlideUpMode on the returned dialog.
        dialog.show(manager, "voice_record");
        return dialog;
    }

    public void setSlideUpMode(boolean slideUpMode) {
        this.slideUpMode = slideUpMode;
        showMode();
    }

    private void showMode() {
        // Before onCreateView there is no view, so only the field changes.
        if (hintView != null) {
            hintView.setText(slideUpMode ? R.string.voice_slide_up_to_cancel : R.string.voice_release_to_cancel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hintView = new TextView(getActivity());
        // 24 dp in pixels, for example 72 px at density 3.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        hintView.setPadding(padding, padding, padding, padding);
        showMode();
        return hintView;
    }
}
