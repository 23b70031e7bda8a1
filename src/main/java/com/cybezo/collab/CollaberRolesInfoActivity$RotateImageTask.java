package com.cybezo.collab;

import android.os.Bundle;

import com.cybezo.taskpoll.BaseProcessable;

class CollaberRolesInfoActivity$RotateImageTask extends BaseProcessable {
    CollaberRolesInfoActivity$RotateImageTask(CollaberRolesInfoActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected Object process(Bundle bundle) {
        try {
            // An OutOfMemoryError leaves roleBitmap unset, and the task still reports success.
            activity.loadRoleBitmap();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void deliverResult(Object result) {
        // Skipped once the activity is finishing; onDestroy may already have recycled the bitmap.
        if (!activity.isFinishing())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.roleImageView != null) {
                        // May set null when loading failed, which shows no image.
                        activity.roleImageView.setImageBitmap(activity.roleBitmap);
                    }
                }
            });
    }


    final CollaberRolesInfoActivity activity;
}
