/*
 * Posts a text or voice comment on a review identified by "review_id" and reports the result on
 * the UI thread through onCommentCreated or onFailure. Unlike the file comment task, a failed
 * request returns null rather than false, and failures go to onFailure instead of handleException.
 */
package com.cybezo.task;

import android.app.Activity;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

import java.io.UnsupportedEncodingException;

public abstract class CreateReviewCommentTask extends BaseProcessable implements ExceptionHandleCallBack {
    private Activity activity;
    public CreateReviewCommentTask(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Object process(Bundle parameter) {
        long reviewId = parameter.getLong("review_id");

        String content = parameter.getString("content");
        DataTypes.CreateReviewResponse response;
        // Empty or missing "content" selects a voice comment from "voice_data" and "voice_length".
        if (content == null || "".equals(content)) {
            String voiceData = parameter.getString("voice_data");
            long voiceLength = parameter.getLong("voice_length");
            response = NetworkManager.initInstance(activity).createReviewVoiceComment(reviewId, voiceData, voiceLength, this);
        } else {
            response = NetworkManager.initInstance(activity).createReviewTextComment(reviewId, content, this);
            if (response != null) {
                try {
                    // Only text replies get their content re-decoded, with the default-charset
                    // bytes read back as UTF-8.
                    response.content = new String(response.content.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    protected abstract void onFailure();
    protected abstract void onCommentCreated(DataTypes.CreateReviewResponse review);

    @Override
    protected void deliverResult(final Object result) {
        // A result that arrives after the activity finishes is discarded, so neither callback
        // runs.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Any other result, including null, counts as failure.
                    if (result != null && result instanceof DataTypes.CreateReviewResponse) {
                        onCommentCreated((DataTypes.CreateReviewResponse) result);
                    } else {
                        onFailure();
                    }

                }
            });

        }
    }
}
