package com.cybezo.contacts.detail;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cybezo.CybezoApplication;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.Utils;

import java.io.File;

/**
 * Prepares a picked picture for upload as the avatar: scaled down towards 512 px and saved as a
 * JPEG in the temp cache. onPicReady gets the new path, or the original one if that fails.
 */
abstract class UserPicHandleTask extends BaseProcessable {
    private final String path;

    UserPicHandleTask(String path) {
        this.path = path;
    }

    protected abstract void onPicReady(String path);

    @Override
    protected Object process(Bundle bundle) {
        // The decode is bounded to 512 by 512. If decoding fails, the original path is kept.
        Bitmap bitmap = ImageUtil.decodeFile(CybezoApplication.getInstance(), path, 512, 512);
        if (bitmap == null) {
            return path;
        }
        // The millisecond timestamp gives each saved file its own name, for example
        // avatar_<millis>.jpg.
        String target = new File(CybezoFileCache.getTempCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg").getPath();
        // Falls back to the original path when saving fails.
        return Utils.saveBitmap(target, bitmap) ? target : path;
    }

    @Override
    protected void deliverResult(Object result) {
        onPicReady((String) result);
    }
}
