package com.cybezo.login.product;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.DataTypes;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

class CybezoLoginFragment$CreateNewDemoAccount$1 implements Runnable {
    final CybezoLoginFragment$CreateNewDemoAccount task;
    final Object result;

    CybezoLoginFragment$CreateNewDemoAccount$1(CybezoLoginFragment$CreateNewDemoAccount task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // A non-null result is a DemoAccountBundle. Its login starts a second task while the
        // progress dialog stays up. A null result just dismisses the progress dialog.
        if (this.result != null) {
            DataTypes.DemoAccountBundle demoAccountBundle = (DataTypes.DemoAccountBundle) this.result;
            MessageBoxFactory.updateProgressMessage(this.task.fragment.getString(R.string.creating_demo_account));
            TaskBuilder.getInstance().startTask(new CybezoLoginFragment$DemoUserLoginSyncTask(this.task.fragment, demoAccountBundle.user
                    .getLogin()));
        } else {
            MessageBoxFactory.dismissProgressDialog();
        }

    }
}
