/*
 * Developer screen for choosing the server host and product id kept in ServiceConfig's static
 * fields. Each preset row, and the get-server button with the current host, goes through
 * applyServer. applyServer sets the host and product id and, when an id is set, starts
 * GetXCustomsProductid in the background behind a loading dialog. The lookup's result fills the
 * login and API address fields on the UI thread; a failure or a back press restores the product id
 * captured in onCreate. The add button saves all three fields as a custom server and closes the
 * screen.
 */
package com.cybezo.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.login.autocompletetext.UserNameAutoCompleteEditText;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

public class EnvSelectActivity extends BaseActivity {

    /**
     * The product id captured when the screen opened. It is restored
     * on back and when the lookup fails.
     */
    String originalProductId;
    UserNameAutoCompleteEditText productIdInput, loginUrlInput, apiUrlInput;
    private Button getServerButton, addButton;
    private ArrayAdapter suggestionAdapter;

    /**
     * One task instance, created with the activity, is started again for every request.
     */
    private GetXCustomsProductid productIdTask = new GetXCustomsProductid(this);

    /**
     * Sets the host first, then takes a non-empty product id from the input. For an empty input it
     * copies the current config id into the field instead; for example, an empty field with config
     * id "abc" shows "abc" and requests with it. Only a null config id skips the request.
     */
    private void applyServer(String host) {
        ServiceConfig.serverHost = host;
        String productIdText = productIdInput.getText().toString();
        if (!TextUtils.isEmpty(productIdText)) {
            ServiceConfig.xCustomsProductId = productIdText;
        } else {
            productIdInput.setText(ServiceConfig.xCustomsProductId);
        }
        if (ServiceConfig.xCustomsProductId != null) {
            requestServer();
        } else {
            MessageBoxFactory.showInfoToast(EnvSelectActivity.this, " 已修改...");
        }

    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, "设置服务器参数", true);
        return true;
    }

    private void requestServer() {
        // The trimmed input overwrites the config id just before the request. The loading dialog
        // shown here is dismissed by ServerUrlsRunnable.
        ServiceConfig.xCustomsProductId = productIdInput.getText().toString().trim();
        MessageBoxFactory.showLoading(EnvSelectActivity.this, "正在请求服务器...");
        TaskBuilder.getInstance().startTask(productIdTask);
    }

    @Override
    public void onBackPressed() {
        // Only the product id is restored; serverHost keeps whatever applyServer set.
        super.onBackPressed();
        ServiceConfig.xCustomsProductId = originalProductId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_env);


        // Snapshot of the id at open, used to undo a failed lookup or a back press.
        // ServiceConfig.xCustomsProductId must be non-null here, because new String rejects null.
        originalProductId = new String(ServiceConfig.xCustomsProductId);
        productIdInput = (UserNameAutoCompleteEditText) findViewById(R.id.x_customs_productid);
        // Suggestions from ModuleConfig.loginSites appear after one typed character.
        productIdInput.setThreshold(1);
        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ModuleConfig.loginSites);
        productIdInput.setAdapter(suggestionAdapter);

        loginUrlInput = (UserNameAutoCompleteEditText) findViewById(R.id.login_url);
        apiUrlInput = (UserNameAutoCompleteEditText) findViewById(R.id.api_url);
        getServerButton = (Button) findViewById(R.id.btn_getserver);
        getServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer(ServiceConfig.serverHost);
            }
        });
        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty (they are not trimmed) before the custom
                // server is saved and the screen closes.
                String productId = productIdInput.getText().toString();
                String loginUrl = loginUrlInput.getText().toString();
                String apiUrl = apiUrlInput.getText().toString();
                if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(apiUrl)) {
                    ServiceConfig.saveCustomServer(EnvSelectActivity.this, productId, loginUrl, apiUrl);
                    EnvSelectActivity.this.finish();
                } else
                    MessageBoxFactory.showInfoToast(EnvSelectActivity.this, " 信息填写不完整...");
            }
        });


        // Each preset row passes the host text from its paired TextView.
        findViewById(R.id.master).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer( ((TextView) findViewById(R.id.server_master)).getText().toString());
            }
        });
        findViewById(R.id.staging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer( ((TextView) findViewById(R.id.server_staging)).getText().toString());
            }
        });
        findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer( ((TextView) findViewById(R.id.server_mobile)).getText().toString());
            }
        });
        findViewById(R.id.product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer( ((TextView) findViewById(R.id.server_product)).getText().toString());
            }
        });
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyServer( ((TextView) findViewById(R.id.server_other)).getText().toString());
            }
        });
    }

    /**
     * Looks up the login and API addresses for the product id set in ServiceConfig, on the chosen
     * server host.
     */
    static class GetXCustomsProductid extends BaseProcessable {
        final EnvSelectActivity activity;

        GetXCustomsProductid(EnvSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle) {
            // Network errors go to LookupErrorHandler, which restores the original product id.
            return NetworkManager.initInstance(activity).getBaseUrl(new LookupErrorHandler(this));
        }

        @Override
        protected void deliverResult(Object result) {
            // Skipped once the activity is finishing. Otherwise the result is cast to BaseUrl and
            // applied on the UI thread, where the input fields can be touched.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ServerUrlsRunnable(this, (DataTypes.BaseUrl) result));
            }
        }

        static class LookupErrorHandler implements ExceptionHandleCallBack {
            final GetXCustomsProductid task;

            LookupErrorHandler(GetXCustomsProductid task) {
                this.task = task;
            }

            @Override
            public boolean handleException(NetworkException e) {
                ServiceConfig.xCustomsProductId = task.activity.originalProductId;
                return false;
            }
        }

        static class ServerUrlsRunnable implements Runnable {
            final GetXCustomsProductid task;
            final DataTypes.BaseUrl url;

            ServerUrlsRunnable(GetXCustomsProductid task, DataTypes.BaseUrl url) {
                this.task = task;
                this.url = url;
            }

            @Override
            public void run() {
                // A null or unsuccessful result restores the original id and leaves the fields
                // unchanged. The loading dialog is dismissed either way.
                if (url != null && url.success) {
                    task.activity.loginUrlInput.setText(url.base_login_url);
                    task.activity.apiUrlInput.setText(url.base_api_url);
                } else {
                    ServiceConfig.xCustomsProductId = task.activity.originalProductId;
                }
                MessageBoxFactory.dismissProgressDialog();
            }
        }
    }
}
