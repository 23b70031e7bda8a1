/*
 * Shows a loading row (spinner, icon, title) built in code, then switches it to a result icon. The
 * title and state fields are the shared state: setTitle, showWithState and updateState write them,
 * and applyState copies them onto the views. applyState does nothing until onCreateView has made
 * the views, and onCreateView then applies whatever was stored. showWithState or updateState can
 * also schedule dismissLater, which closes the dialog on the main thread after the delay and then
 * tells the listener, using the screen kept from onAttach to decide whether that is still allowed.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog with a title under "Title". It can turn into a result, "state_success" or
 * "state_fault", shown as an icon in place of the spinner, and then close itself after a delay.
 */
public class BaseProgressDialog extends DialogFragment {
    private String title;
    /**
     * Null means still loading; any other value shows the icon instead of the spinner.
     */
    private String state;
    private DialogInterface.OnCancelListener cancelListener;
    private ProgressBar progressBar;
    private ImageView stateView;
    private TextView titleView;
    // The screen the dialog was shown on, kept after the dialog is gone.
    private FragmentActivity screen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity returns null once the fragment is detached, so the delayed dismissal reads
        // this field instead.
        screen = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // A title set before show, as showWithState does, wins over the "Title" argument.
        if (title == null && getArguments() != null) {
            title = getArguments().getString("Title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, used around the row and between the icon
        // and the title.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(getActivity());
        stateView = new ImageView(getActivity());
        titleView = new TextView(getActivity());
        titleView.setPadding(padding, 0, 0, 0);
        root.addView(progressBar);
        root.addView(stateView);
        root.addView(titleView);
        // Applies any title or state stored before the views existed.
        applyState();
        return root;
    }

    private void applyState() {
        // Before onCreateView the views are null, and the fields keep the values until then.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        progressBar.setVisibility(state == null ? View.VISIBLE : View.GONE);
        stateView.setVisibility(state == null ? View.GONE : View.VISIBLE);
        // Only "state_success" gets the check icon; "state_fault" or any other non-null value gets
        // the delete icon. With state null the icon is hidden anyway.
        stateView.setImageResource("state_success".equals(state) ? android.R.drawable.checkbox_on_background
                : android.R.drawable.ic_delete);
    }

    public void setTitle(String title) {
        this.title = title;
        applyState();
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Shows the dialog already in the given state.
     */
    public void showWithState(FragmentManager manager, String title, String state, boolean autoDismiss, long delay,
                              MessageBoxFactory.OnLoadingDialogDismissedListener listener) {
        this.title = title;
        this.state = state;
        // Shown under the tag "loading"; the stored state is applied when the view is created.
        show(manager, "loading");
        if (autoDismiss) {
            dismissLater(delay, listener);
        }
    }

    public void updateState(String title, String state, boolean autoDismiss, long delay,
                            MessageBoxFactory.OnLoadingDialogDismissedListener listener) {
        this.title = title;
        this.state = state;
        // Updates the views in place while the dialog is showing; otherwise only the fields
        // change.
        applyState();
        if (autoDismiss) {
            dismissLater(delay, listener);
        }
    }

    private void dismissLater(long delay, final MessageBoxFactory.OnLoadingDialogDismissedListener listener) {
        // Posting to the main looper makes the dismissal touch the UI on the main thread, whatever
        // thread the caller is on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips dismissal if the dialog was already closed or never added, for example
                // after a cancel during the delay; the listener check below still runs.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
                // Not called once the screen is finishing or its state is saved: the listener may
                // change the screen's fragments.
                if (listener != null && !(screen != null && (screen.isFinishing() || screen.getSupportFragmentManager().isStateSaved()))) {
                    listener.onDismissed();
                }
            }
        }, delay);
    }
}
