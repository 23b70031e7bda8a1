/*
 * Posts a text or voice comment on a file and reports the outcome on the UI thread. process picks
 * the request from the bundle and turns a failed request into false. deliverResult then sends a
 * CreateReviewResponse to onCommentCreated and anything else to handleException.
 */
package com.cybezo.task;

import android.app.Activity;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

import java.io.UnsupportedEncodingException;

public abstract class CreateCommentTask extends BaseProcessable implements ExceptionHandleCallBack {
    protected Activity activity;

    public CreateCommentTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle parameter) {
        FileItem fileItem = (FileItem) parameter.getSerializable("ItemInfo");
        Object response = null;
        // Without a serialized FileItem under "ItemInfo", no request is made and null is returned,
        // which deliverResult also treats as failure.
        if (fileItem == null) return null;
        String content = parameter.getString("content");
        // An empty or missing "content" selects a voice comment built from "voice_data" and
        // "voice_length".
        if (content == null || "".equals(content)) {
            String voiceData = parameter.getString("voice_data");
            long voiceLength = parameter.getLong("voice_length");
            response = NetworkManager.initInstance(activity).createFileVoiceComment(fileItem.getId(), voiceData, voiceLength, this);
            if (response != null) {
                if (((DataTypes.CreateReviewResponse) response).content != null) {
                    // Rebuilds the content by decoding its default-charset bytes as UTF-8; this
                    // happens only for voice replies.
                    try {
                        ((DataTypes.CreateReviewResponse) response).content = new String(((DataTypes.CreateReviewResponse) response).content.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // Any exception from the text request is printed and leaves response null, which
                // then becomes false.
                response = NetworkManager.initInstance(activity).createFileTextComment(fileItem.getId(), content, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // false marks a failed request
        if (response == null) response = false;
        return response;
    }

    protected abstract void onCommentCreated(DataTypes.CreateReviewResponse review);

    @Override
    protected void deliverResult(final Object result) {
        // If the activity is gone or finishing, the result is dropped and no callback runs.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result instanceof DataTypes.CreateReviewResponse) {
                        onCommentCreated((DataTypes.CreateReviewResponse) result);
                    } else {
                        // null is cast to NetworkException, so the failure reaches handleException
                        // with no exception attached.
                        handleException((NetworkException) null);
                    }
                }
            });

        }
    }
}
