/*
 * Activity shown as a dialog that presents a new app version. It inflates the shared message-box
 * frame, puts the update content inside it and fills the views from the UpdateResponse passed in
 * the intent. The canBeCanceled extra picks between an optional update, with ignore and later
 * actions, and a forced one. In the forced case cancel and the ignore row are hidden, outside
 * touches don't close it, and Back skips the default handling. The OK button always goes to
 * OkClickListener.
 */
package com.cybezo.baseutils.update;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.FitHeightScrollView;
import com.cybezo.zsyp.R;

public class NewVersionDialog extends AppCompatActivity {
    protected TextView titleView;//标题
    protected TextView latestVersionView;//最新版本
    protected TextView targetSizeView;//文件大小
    protected TextView updateContentView;//更新内容
    protected TextView ignoreVersionView;//忽略当前版本
    protected Button cancelButton;//暂不更新 (如果是强制更新 隐藏)
    protected Button okButton;//立即更新
    protected CheckBox ignoreVersionCheckBox;//忽略最新
    protected UpdateResponse updateResponse = null;
    /**
     * Set from the intent in onCreate. Without the extra it defaults to true, so only an explicit
     * false forces the update.
     */
    protected boolean canBeCanceled = false;
    protected FitHeightScrollView scroller;

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the activity close without a transition, like a dialog.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout wholeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.messagebox, null);
        // The content layout goes inside the dialog_content frame of the message-box layout. Both
        // must be in place before setContentView and before any findViewById below.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.updatecontent, null);
        ((FrameLayout) wholeLayout.findViewById(R.id.dialog_content)).addView(contentLayout);

        setContentView(wholeLayout);
        // updateResponse must be present in the intent, because the setText calls below
        // dereference it.
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("updateResponse");
        canBeCanceled = getIntent().getBooleanExtra("canBeCanceled", true);
        scroller = (FitHeightScrollView) findViewById(R.id.scroller);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(getString(R.string.update_find_new_version));
        latestVersionView = (TextView) findViewById(R.id.latest_version);
        latestVersionView.setText(updateResponse.new_version);
        targetSizeView = (TextView) findViewById(R.id.target_size);
        // target_size is parsed as a long, so it must hold plain digits or Long.valueOf throws.
        // The byte count is then formatted for display.
        targetSizeView.setText(SystemHelper.formatFileSize(Long.valueOf(updateResponse.target_size).longValue()));
        updateContentView = (TextView) findViewById(R.id.update_content);
        updateContentView.setText(updateResponse.update_log);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        // Only the cancelable path wires the ignore text and the later button. Their listeners
        // receive this activity and read its fields.
        if (canBeCanceled) {
            ignoreVersionCheckBox = (CheckBox) findViewById(R.id.ignore_current_version);
            ignoreVersionView = (TextView) findViewById(R.id.tv_ignore_current_version);
            ignoreVersionView.setOnClickListener(new IgnoreVersionClickListener(this));
            cancelButton.setText(getString(R.string.update_temporarily_not_update));
            cancelButton.setOnClickListener(new TemporaryNotUpdateClickListener(this));
        } else {
            // Null is checked only here; the cancelable branch uses the button directly.
            if (cancelButton != null)
                cancelButton.setVisibility(View.GONE);
            ((ViewGroup) contentLayout.findViewById(R.id.layout_ignore_current_version)).setVisibility(View.GONE);
            // Keeps a forced update on screen when the user taps outside the window.
            setFinishOnTouchOutside(false);
        }
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(getString(R.string.update_right_not));
        okButton.setOnClickListener(new OkClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back on a forced update, super.onKeyDown is skipped and false is returned. Other
        // keys, and Back when cancelable, take the normal path.
        boolean cancelEvent = keyCode == KeyEvent.KEYCODE_BACK && !canBeCanceled;
        if (cancelEvent)
            return !cancelEvent;
        else
            return super.onKeyDown(keyCode, event);
    }
}
