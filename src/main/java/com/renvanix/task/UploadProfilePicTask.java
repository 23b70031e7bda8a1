/*
 * process posts the file at path as a multipart form with the session token, then reads
 * profile_pic_key from the JSON answer. It reports the outcome to the listener, if one is set,
 * before returning the key. The listener must therefore be set before the task runs.
 */
package com.renvanix.task;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.ModelValues;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkManager;
import com.serverconfig.ServiceConfig;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a picture as the user's avatar (multipart part "file"); the server answers with the new
 * profile_pic_key, which the avatar URL then serves.
 */
public class UploadProfilePicTask extends BaseTransportTask {
    private final String path;
    private OnProfileUpdateListener listener;

    public interface OnProfileUpdateListener {
        void onUpdateFailed();

        void onUpdateSuccess(String profilePicKey);
    }

    public UploadProfilePicTask(Context context, String path) {
        super(context);
        this.path = path;
    }

    public void setOnProfileUpdateListener(OnProfileUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object process(Bundle bundle) {
        // Stays null on any failure: a missing file, a network error, an unreadable answer, or an
        // answer without the key.
        String key = null;
        try {
            File file = new File(path);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(CybezoOkHttpClient.OCTET_STREAM_MEDIA_TYPE, file))
                    .build();
            String json = NetUtils.postBodyAsString(ServiceConfig.getApiUrl() + "/user/profile_pic_upload", NetworkManager.getToken(), body);
            key = JSON.parseObject(json).getString(ModelValues.profile_pic_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When set, the listener hears exactly one outcome per run.
        if (listener != null) {
            if (key == null) {
                listener.onUpdateFailed();
            } else {
                listener.onUpdateSuccess(key);
            }
        }
        // Returns the new key, or null when the upload failed.
        return key;
    }
}
