/*
 * Activity that saves the FileItem from its "ItemInfo" extra into the photo album and then closes.
 * The first time its window gains focus, it schedules startSaving. startSaving shows a cancellable
 * loading dialog and starts one FileSavetoPhoto task through TaskBuilder. The task's listener then
 * shows a success or failure state, and dismissing that state or cancelling the loading dialog
 * ends the activity with a fade. The back key is swallowed, so these dialogs are the way out.
 */
package com.cybezo.folderlist.filemenuibar.business;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.OnLoadingDialogDismissedListener;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;
import com.renvanix.task.FileSavetoPhoto;
import com.renvanix.task.FileSavetoPhoto.OnSaveToPictureListener;

/**
 * 把图片文件保存到本地图库
 */

public class ImageSaveToPhoto extends NoTitleBarBaseActivity {

    /**
     * Non-null while a save is outstanding, and startSaving creates a task only when it is null.
     * The listener clears it when the save ends, though on success only while the activity is not
     * finishing.
     */
    protected FileSavetoPhoto saveTask;

    /**
     * Ensures saving starts only on the first focus gain, not again when focus comes back after a
     * dialog.
     */
    private boolean started = false;

    private FileItem item;

    /**
     * Left empty so the back button cannot close the screen during the save.
     */
    @Override
    public void onBackPressed() {

    }

    final void startSaving() {
        // The cancel listener stops the pending task, if any, and leaves the screen. The listener
        // below later calls showSuccessState or showFaultState.
        MessageBoxFactory.showCancellableLoadingDialog(this, getString(R.string.image_saving_to_photo_album), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (saveTask != null) {
                    saveTask.cancel();
                }
                exitWithAnimation();
            }
        });
        if (saveTask == null) {
            saveTask = new FileSavetoPhoto(this, item);
            saveTask.setListener(new OnSaveToPictureListener() {
                @Override
                public void onSaved(LocalItem localItem) {
                    if (!isFinishing()) {
                        // Moves to the UI thread before touching dialogs, whatever thread the
                        // listener is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.showSuccessState(getString(R.string.image_save_to_photo_album_success), new OnLoadingDialogDismissedListener() {
                                    @Override
                                    public void onDismissed() {
                                        exitWithAnimation();
                                    }
                                });
                            }
                        });
                        saveTask = null;
                    }
                }

                @Override
                public void onSaveFailed(LocalItem localItem, Exception e) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.showFaultState(getString(R.string.image_save_to_photo_album_fail), new OnLoadingDialogDismissedListener() {
                                    @Override
                                    public void onDismissed() {
                                        exitWithAnimation();
                                    }
                                });
                            }
                        });
                    }
                    saveTask = null;
                }
            });
            TaskBuilder.getInstance().startTask(saveTask);
        }
    }

    final void exitWithAnimation() {
        // Finishes, honouring any shared-element transition, then replaces the exit animation with
        // fades.
        supportFinishAfterTransition();
        overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key down events never reach super, so the default back handling never starts.
        // Together with the empty onBackPressed, this keeps back from closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a FileItem, and startSaving passes it directly to FileSavetoPhoto.
        item = (FileItem) getIntent().getSerializableExtra("ItemInfo");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !started) {
            started = true;
            // Posting delays startSaving until this focus callback has returned, so the dialog
            // opens once the window is up.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startSaving();
                }
            });
        }
    }
}
