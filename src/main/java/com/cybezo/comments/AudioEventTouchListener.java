/*
 * Turns a press on a TextView into a hold-to-record voice message. On ACTION_DOWN it checks the
 * record permission, selects the view, shows the recording dialog and passes a new timestamped
 * .ogg path in the temp cache to SpeexManager. On ACTION_UP it closes the dialog, and when the
 * recording checks pass and the press lasted at least one second, it hands the file to
 * onRecordFinished. Dragging outside the view's visible area and back toggles the dialog's
 * slide-up mode. ACTION_CANCEL discards the press. A too-short press shows a toast and blocks
 * touches for 800 ms through the enabled flag.
 */
package com.cybezo.comments;

import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.dialog.VoicePlayDialog;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;
import com.gauss.SpeexManager;
import com.gauss.VolumeChange;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AudioEventTouchListener implements View.OnTouchListener {
    private FragmentManager fragmentManager;
    private TextView view;
    /**
     * Cleared for 800 ms after some releases. While it is false, onTouch ignores events but still
     * reports them as handled.
     */
    boolean enabled = true;
    /**
     * 0 when idle, 1 while pressed with the finger over the view, 3 while pressed but dragged
     * outside it; only state 1 at release can deliver a recording.
     */
    private int touchState = 0;
    private int touchMode = 2;
    /**
     * A single Timer thread runs every re-enable task, so enabled is written from that thread
     * rather than the UI thread.
     */
    private Timer timer = new Timer();
    /**
     * Wall-clock milliseconds at ACTION_DOWN, reset to 0 when a press is rejected or cancelled.
     */
    protected long recordStartTime = 0;
    private String voiceFilePath = null;
    private VoicePlayDialog recordDialog;
    BaseActivity activity;

    public AudioEventTouchListener(BaseActivity activity, FragmentManager fragmentManager, TextView textView) {
        this.view = textView;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    private void showPermissionDialog() {
        // Builds an info box from a layout with three text rows, each describing a way to grant
        // the record permission, formatted with the app name. The rows are filled once the dialog
        // content is created, and a null content view leaves them as the layout has them.
        BaseMessageBox box = MessageBoxFactory.createInfoBoxWithLayout(activity.getString(R.string.record_fail), activity.getString(R.string.please_open_record_right_by_ways),
                activity.getResources().getString(R.string.know), R.layout.tips_record_permission, false);
        box.setContentCreateListener(new BaseMessageBox.OnDialogContentCreateListener() {
            @Override
            public void onContentCreated(View view) {
                if (view != null) {
                    TextView recordPermission1 = (TextView) view.findViewById(R.id.text_record_permission_1);
                    TextView recordPermission2 = (TextView) view.findViewById(R.id.text_record_permission_2);
                    TextView recordPermission3 = (TextView) view.findViewById(R.id.text_record_permission_3);

                    String appName = activity.getString(R.string.app_name);
                    recordPermission1.setText(activity.getString(R.string.desc_record_way1, appName));
                    recordPermission2.setText(activity.getString(R.string.desc_record_way2, appName));
                    recordPermission3.setText(activity.getString(R.string.desc_record_way3, appName));
                }
            }
        });
        box.show(fragmentManager, "alertAudioPermission");
    }

    /**
     * 录音结束后设置此Button一定时间内不能响应触屏事件
     */
    private void disableTouchTemporarily() {
        enabled = false;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                enabled = true;
            }
        };
        // The task runs once, 800 ms later, on the Timer's thread.
        timer.schedule(task, 800);
    }

    /**
     * 由AudioEventTouchListener回调录音结束事件，必录时长为1秒
     *
     * @param mFile         录制结束后返回的音频文件地址
     * @param mTotaltime    录制时长（单位秒）
     */
    public abstract void onRecordFinished(String mFile, long mTotaltime);

    /**
     * Ends a press: the view is unselected and the recording dialog closed.
     */
    private void releasePress() {
        view.setSelected(false);

        // Dismissal errors are caught and printed so the rest of the release handling still runs.
        try {
            if (recordDialog != null)
                recordDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        if (enabled) {
            // ACTION_MOVE tests the finger against this rectangle, which is in the view's local
            // coordinates. Event coordinates are relative to the touched view, so the test expects
            // the listener to be attached to that same view.
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 检查当前实例能否录音
                    if (!SystemPermissionHelper.requestRecordAudioPermission(activity)) {
                        // Returning false without recording lets the view or system handle the
                        // touch. The permission is asked for, so a later press can record.
                        handled = false;
                        break;
                    }
                    // 设置工作闸为按下状态
                    touchState = 1;
                    view.setSelected(true);

                    // Each press gets a new file named after the current time in milliseconds, and
                    // the path is kept for onRecordFinished.
                    voiceFilePath = CybezoFileCache.getTempCacheDir() + "/" + Calendar.getInstance().getTimeInMillis() + ".ogg";
                    recordDialog = VoicePlayDialog.show(fragmentManager);
                    // The start time is taken after the dialog is shown, so the measured duration
                    // runs from this point to release.
                    recordStartTime = System.currentTimeMillis();
                    SpeexManager.getInstance().a(voiceFilePath);
                    break;
                case MotionEvent.ACTION_UP:
                    releasePress();

                    if (SpeexManager.getInstance().d() && VolumeChange.a().b() != 0) { // 检查实例是否是有效的录音对象
                        SpeexManager.getInstance().c();
                        // Only a press released while over the view (state 1) can deliver the
                        // file. One that ended dragged outside (state 3) falls through to the
                        // reset below.
                        if (touchState == 1) {
                            // Whole seconds, truncated: a 1999 ms press gives 1 and is kept, while
                            // a 999 ms press gives 0 and is rejected with a toast.
                            long mTotaltime = (System.currentTimeMillis() - recordStartTime) / 1000;
                            if (mTotaltime >= 1) {
                                // The break skips the reset below, so touchState, recordStartTime
                                // and the 800 ms block stay as they are after a delivered
                                // recording.
                                onRecordFinished(voiceFilePath, mTotaltime);
                                break;
                            } else {
                                MessageBoxFactory.showToastOfType(activity, activity.getString(R.string.button_press_too_short), ToastType.error);
                            }
                        }
                        recordStartTime = 0;
                        touchState = 0;
                        disableTouchTemporarily();
                    } else {
                        // When the checks fail, the permission dialog appears only if VolumeChange
                        // reports 0 and checkAudioRecordPermission returns true. Touch is not
                        // blocked afterwards.
                        touchState = 0;
                        SpeexManager.getInstance().b(); // 无效录音实例，执行抛弃操作
                        if (VolumeChange.a().b() == 0) {
                            if (SettingProvider.checkAudioRecordPermission(activity)) {
                                showPermissionDialog();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float X = event.getX();
                    float Y = event.getY();
                    // The casts truncate the float coordinates toward zero before the containment
                    // test.
                    boolean isAboveView = rect.contains((int) X, (int) Y);
                    if (!isAboveView) {
                        // Leaving the area moves state 1 to 3 and turns slide-up mode off, and
                        // coming back moves 3 to 1 and turns it on. The state changes even with no
                        // dialog, but the dialog call and the deselect need one.
                        if (touchState == 1) {
                            touchState = 3;
                            if (recordDialog != null) {
                                recordDialog.setSlideUpMode(false);
                                view.setSelected(false);
                            }
                        }
                    } else {
                        if (touchState == 3) {
                            touchState = 1;
                            if (recordDialog != null) {
                                recordDialog.setSlideUpMode(true);
                                view.setSelected(false);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    releasePress();

                    // 手势被取消，抛弃当前录音
                    SpeexManager.getInstance().b();
                    // Cancel never calls onRecordFinished and does not start the 800 ms block.
                    recordStartTime = 0;
                    touchState = 0;
                    break;
            }
        }
        return handled;
    }
}
