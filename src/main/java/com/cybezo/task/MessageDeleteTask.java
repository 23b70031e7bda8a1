/*
 * Deletes the messages listed in the "message_ids" array, both on the server and in the local
 * LibraryService store.
 */
package com.cybezo.task;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;

public abstract class MessageDeleteTask extends BaseProcessable implements ExceptionHandleCallBack {
    protected Context context;

    public MessageDeleteTask(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected Object process(Bundle parameter) {
        long[] ids = parameter.getLongArray("message_ids");
        // All ids go to the server in one request, while the local deletion below runs once per
        // id.
        boolean success= NetworkManager.initInstance(context).deleteMessages(ids, this);
        // The server's answer travels back only through the bundle as "isSuccess"; process itself
        // returns true.
        parameter.putBoolean("isSuccess",success);
        // local copies are removed whatever the server answered
        for(long id:ids){
            LibraryService.getInstance(context).deleteMessage(id);
        }
        return true;
    }
}
