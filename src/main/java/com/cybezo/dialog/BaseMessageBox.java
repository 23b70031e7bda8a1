/*
 * Builds each box from the messagebox layout and a Creater. onCreate takes the Creater from the
 * arguments or makes a default one. onCreateView then stacks the optional subtitle and the
 * subclass content in a vertical body, sets the title, and wires both buttons. OK and cancel
 * listeners are looked up at click time and the dismiss listener at dismissal. The content
 * listener and the OK enabled state are applied while the view is built.
 */
package com.cybezo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.zsyp.R;

/**
 * Base of the app's message boxes: title, subtitle, the content a subclass builds, and OK and
 * cancel buttons, as described by the Creater under "creater" in the arguments. Either button
 * runs its listener and then closes the box, except that an OK listener closes it itself, so it
 * can keep it open on a refused entry; a button without text is hidden.
 */
public abstract class BaseMessageBox extends DialogFragment {
    protected MessageBoxFactory.Creater creater;
    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Called only from onCreateView, so it must be set before the view is built to be notified.
     */
    private OnDialogContentCreateListener contentCreateListener;
    private Button okButton;
    /**
     * Remembers the state requested before the button exists; onCreateView applies it.
     */
    private boolean okButtonEnabled = true;

    public interface OnDialogContentCreateListener {
        void onContentCreated(View content);
    }

    public abstract View createContentView(LayoutInflater inflater);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's own title bar, since the layout carries its own title view.
        setStyle(STYLE_NO_TITLE, 0);
        // A box that set its own Creater before this (in onAttach) keeps it.
        if (getArguments() != null && getArguments().containsKey("creater")) {
            creater = (MessageBoxFactory.Creater) getArguments().getSerializable("creater");
        }
        if (creater == null) {
            creater = new MessageBoxFactory.Creater();
        }
        // The Creater can only make the box stricter than a setCancelable call already did.
        if (!creater.cancelable) {
            setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(creater.cancelOnTouchOutside);
        View root = inflater.inflate(R.layout.messagebox, container, false);
        TextView titleView = (TextView) root.findViewById(R.id.title_name);
        titleView.setText(creater.mTitle);
        // Only a null title hides the view; an empty string still shows it.
        titleView.setVisibility(creater.mTitle == null ? View.GONE : View.VISIBLE);
        // Only the ERROR type gets the alert icon on the left; the zeros clear any other compound
        // drawables.
        titleView.setCompoundDrawablesWithIntrinsicBounds(creater.type == MessageBoxFactory.ALERT_TYPE.ERROR
                ? android.R.drawable.ic_dialog_alert : 0, 0, 0, 0);
        LinearLayout body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        if (creater.subTitle != null) {
            TextView subTitleView = new TextView(getActivity());
            subTitleView.setText(creater.subTitle);
            body.addView(subTitleView);
        }
        View content = createContentView(inflater);
        // A subclass may return null for a box without extra content.
        if (content != null) {
            body.addView(content);
        }
        ((FrameLayout) root.findViewById(R.id.dialog_content)).addView(body);
        if (contentCreateListener != null) {
            // Runs after the content is attached, and receives the content view, which may be
            // null.
            contentCreateListener.onContentCreated(content);
        }
        okButton = (Button) root.findViewById(R.id.ok_button);
        bindButton(okButton, creater.okText, true);
        okButton.setEnabled(okButtonEnabled);
        bindButton((Button) root.findViewById(R.id.cancel_button), creater.cancelText, false);
        return root;
    }

    /**
     * Null text hides the button. The listener is chosen at click time, so listeners set after the
     * view exists still take effect.
     */
    private void bindButton(Button button, String text, final boolean ok) {
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = ok ? okClickListener : cancelClickListener;
                if (listener != null) {
                    listener.onClick(v);
                }
                // OK with a listener leaves the box open for the listener to close; OK without
                // one, and cancel in every case, dismiss it. isAdded skips this when the listener
                // already removed the box. dismissAllowingStateLoss avoids the exception a dismiss
                // after state saving would throw.
                if (isAdded() && (!ok || listener == null)) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okClickListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setContentCreateListener(OnDialogContentCreateListener listener) {
        contentCreateListener = listener;
    }

    public void setOkButtonEnabled(boolean enabled) {
        okButtonEnabled = enabled;
        // Before onCreateView the button is null; the stored flag is applied once it is created.
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs before the caller's listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
