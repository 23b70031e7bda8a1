/*
 * Marks one message as read by the "message_id" long in the parameter bundle and returns
 * NetworkManager's result unchanged. It passes the task itself as the ExceptionHandleCallBack, and
 * a missing key reads as 0.
 */
package com.cybezo.task;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

public abstract  class MessageMarkedRead extends BaseProcessable implements ExceptionHandleCallBack {
    protected Context context;

    public MessageMarkedRead(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected Object process(Bundle parameter) {
        long messageId = parameter.getLong("message_id");
        return NetworkManager.initInstance(context).markMessageRead(messageId, this);
    }
}
