/*
 * Deletes one comment by the "id" long in the parameter bundle and returns NetworkManager's result
 * unchanged. It passes the task itself as the ExceptionHandleCallBack, and a missing key reads as
 * 0.
 */
package com.cybezo.task;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

public abstract class CommentDeleteTask extends BaseProcessable implements ExceptionHandleCallBack {
    protected Context context;

    public CommentDeleteTask(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected Object process(Bundle parameter) {
        long id = parameter.getLong("id");
        return NetworkManager.initInstance(context).deleteComment(id, this);
    }
}
