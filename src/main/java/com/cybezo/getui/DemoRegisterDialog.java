/*
 * Activity shown as a prompt with the demo_guid_register_tips text on the messagebox2 layout: the
 * cancel button just closes it, and the OK button starts a task. The task's process step sends a
 * logout request with empty callbacks and returns true. Its deliverResult step clears the app
 * badge, destroys TransportManagerNew, logs the application out with a demo_need_gegister
 * NetworkException and closes the prompt.
 */
package com.cybezo.getui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.network.AjaxCallBack;
import com.cybezo.network.INetworkException;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

public class DemoRegisterDialog extends AppCompatActivity {

    /**
     * Returning false leaves touch events unconsumed by the activity itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Passing 0 and 0 removes the exit transition, so the prompt closes without animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagebox2);
        TextView contents = (TextView) findViewById(R.id.boldText);
        contents.setText(R.string.demo_guid_register_tips);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setText(getString(R.string.not_for_this_time));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setText(getString(R.string.register_at_once));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterTask();
            }
        });
    }

    /**
     * deliverResult ignores both the returned value and the logout outcome, since the request's
     * success and failure callbacks do nothing; the local sign-out is driven only by the task
     * finishing.
     */
    protected void startRegisterTask() {
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle args) {
                NetworkManager.initInstance(DemoRegisterDialog.this).logout(DemoRegisterDialog.this, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onFailure(Throwable t, INetworkException networkException) {
                    }
                });
                return true;
            }

            @Override
            protected void deliverResult(Object result) {
                BadgeNumberSender.setBadgeNumber(DemoRegisterDialog.this, 0);
                TransportManagerNew.destroy();
                ((CybezoApplication) getApplication()).logout(new NetworkException(NetExcep.demo_need_gegister));
                finish();
            }
        });
    }

}
