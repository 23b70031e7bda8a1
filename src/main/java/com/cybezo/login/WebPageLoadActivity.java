/*
 * Shows one of four server web pages in a WebPage view, picked by the "to_page" intent extra:
 * login, register, email edit or phone edit. onCreate builds the view, routes page load events to
 * the action bar, then calls the matching load method, which builds the URL, registers a
 * JavaScript JSON callback and loads the page. The login and register callbacks save the returned
 * session and leave through finishAndRedirect. The email and phone callbacks instead set a
 * RESULT_OK result carrying the updated UserInfo. The targetPage field decides how the back key,
 * close button and action bar click leave: login and register return to the login screen, and the
 * other pages simply finish.
 */
package com.cybezo.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;
import com.cybezo.model.UserInfo;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.webframe.WebPage;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.webframe.callback.OnJsonLoadSuccessed;
import com.cybezo.webframe.callback.OnPageLoadStateChanged;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class WebPageLoadActivity extends BaseActivity {

    /**
     * Created in onCreate and destroyed in onDestroy; all page loading and back navigation go
     * through it.
     */
    private WebPage webPage;
    /**
     * Value of the "to_page" extra. Only "login", "register", "edit_email" and "edit_phone" load a
     * page, so any other value, including null, leaves the view empty.
     */
    String targetPage;

    /**
     * Login and register screens leave through the login screen rather than returning to the
     * previous activity.
     */
    final void finishWithTransition() {
        // The login screen is started before this activity finishes, so the slide animations set
        // next apply to that switch.
        CybezoRedirector.startLoginClearTask(this);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        supportFinishAfterTransition();
    }

    private void loadRegisterPage() {
        // The API key is always the first query parameter. Client info is appended only when set,
        // URL-encoded with the platform default charset.
        StringBuilder requestUrl = new StringBuilder(ServiceConfig.getWebBaseUrl() + "mobile/auth/register?api_key=" + NetworkManager.apiKey);
        if (CybezoOkHttpClient.clientInfo != null) {
            requestUrl.append("&cybezo-client-info").append("=" + URLEncoder.encode(CybezoOkHttpClient.clientInfo));
        }
        // Any JSON that parses into a LoginResponse has its tokens and user saved, then the screen
        // leaves through finishAndRedirect on the UI thread.
        webPage.addJsCallback("fangcloud", new Webpagecallback(new OnJsonLoadSuccessed() {
            @Override
            public void onJsonLoaded(String json) {
                try {
                    final DataTypes.LoginResponse response = JSON.parseObject(json, DataTypes.LoginResponse.class);
                    NetworkManager.initInstance(WebPageLoadActivity.this).saveSession(response.auth_token, response.refresh_token, response.user);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishAndRedirect();
                        }
                    });

                } catch (Exception e) {
                    // A parse or session-saving failure is reported as a JSON parse error and the
                    // register page stays open.
                    handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
                }
            }
        }));
        webPage.loadPage(requestUrl.toString(), null);
    }

    private void loadLoginPage() {
        // Runs before the headers are built, and clientInfo is read for the header below only
        // after this call.
        CybezoOkHttpClient.initCommonParams(this);
        StringBuilder requestUrl = new StringBuilder(ServiceConfig.getLoginUrl() + "?api_key=" + NetworkManager.apiKey);
        // Reads the value the callback below stores. When the lookup gives null, the URL carries
        // only api_key.
        String login = SettingProvider.getString(this, "login");
        if (login != null) {
            requestUrl.append("&login=" + URLEncoder.encode(login));
        }
        webPage.addJsCallback("fangcloud", new Webpagecallback(new OnJsonLoadSuccessed() {
            @Override
            public void onJsonLoaded(String json) {
                try {
                    DataTypes.LoginResponse response = JSON.parseObject(json, DataTypes.LoginResponse.class);
                    // The session is saved only for a parsed response whose success flag is set and
                    // that carries the user. Any other JSON leaves the user on the login page.
                    if (response != null && response.success && response.user != null) {
                        NetworkManager.initInstance(WebPageLoadActivity.this).saveSession(response.auth_token, response.refresh_token, response.user);
                        // Remember the account name so the login page can prefill it next time
                        SettingProvider.putString(WebPageLoadActivity.this, "login", response.user.isLoginByPhone() ?
                                response.user.getPhone() : response.user.getEmail());
                        finishAndRedirect();
                    }
                } catch (Exception e) {
                    handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
                }
            }
        }));
        // The login page gets the product id and client info as request headers, while the
        // register page is loaded with no extra headers.
        HashMap<String, String> extraHeader = new HashMap<String, String>();
        extraHeader.put("X-Custom-ProductId", ServiceConfig.xCustomsProductId);
        extraHeader.put("cybezo-client-info", CybezoOkHttpClient.clientInfo);
        webPage.loadPage(requestUrl.toString(), extraHeader);
    }

    private void loadEditEmailPage() {
        // The caller passes the current UserInfo as the "user" extra. The callback below edits
        // this same object and returns it.
        final UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        StringBuilder requestUrl = new StringBuilder(ServiceConfig.getApiBaseUrl() + "mobile/user_settings/update_email");
        if (!userInfo.getIs_email_verified() && !TextUtils.isEmpty(userInfo.getEmail())) {
            requestUrl.append("?email=").append(URLEncoder.encode(userInfo.getEmail()));
            requestUrl.append("&");
        } else {
            requestUrl.append("?");
        }
        if (CybezoOkHttpClient.clientInfo != null) {
            requestUrl.append("cybezo-client-info").append("=" + URLEncoder.encode(CybezoOkHttpClient.clientInfo));
        }
        // Only a parsed User with an email sets the result. The activity does not finish here, so
        // the caller receives the result when the user leaves the screen.
        webPage.addJsCallback("fangcloud", new Webpagecallback(new OnJsonLoadSuccessed() {
            @Override
            public void onJsonLoaded(String json) {
                try {
                    User user = JSON.parseObject(json, User.class);
                    if (userInfo != null && user != null && user.getEmail() != null) {
                        userInfo.setEmail(user.getEmail());
                        Intent intent = new Intent();
                        intent.putExtra("user", userInfo);
                        setResult(RESULT_OK, intent);
                    }
                } catch (Exception e) {
                    handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
                }
            }
        }));
        HashMap<String, String> extraHeader = new HashMap<String, String>();
        // The edit pages authenticate with the stored session token sent as a header, not with the
        // API key.
        extraHeader.put("Auth-Token", NetworkManager.getToken());
        webPage.loadPage(requestUrl.toString(), extraHeader);
    }

    private void loadEditPhonePage() {
        final UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        StringBuilder requestUrl = new StringBuilder(ServiceConfig.getApiBaseUrl() + "mobile/user_settings/update_phone");
        // Same URL scheme as the email page: an unverified, non-empty phone number goes in as the
        // phone parameter.
        if (!userInfo.getIs_phone_verified() && !TextUtils.isEmpty(userInfo.getPhone())) {
            requestUrl.append("?phone=").append(URLEncoder.encode(userInfo.getPhone()));
            requestUrl.append("&");
        } else {
            requestUrl.append("?");
        }
        if (CybezoOkHttpClient.clientInfo != null) {
            requestUrl.append("cybezo-client-info").append("=" + URLEncoder.encode(CybezoOkHttpClient.clientInfo));
        }
        webPage.addJsCallback("fangcloud", new Webpagecallback(new OnJsonLoadSuccessed() {
            @Override
            public void onJsonLoaded(String json) {
                try {
                    User user = JSON.parseObject(json, User.class);
                    // Reads a fresh copy of the "user" extra, so the object captured above is used
                    // only for building the URL.
                    UserInfo userInfoTemp = (UserInfo) getIntent().getSerializableExtra("user");
                    if (userInfoTemp != null && user != null && user.getPhone() != null) {
                        Intent intent = new Intent();
                        userInfoTemp.setPhone(user.getPhone());
                        intent.putExtra("user", userInfoTemp);
                        setResult(RESULT_OK, intent);
                    }
                } catch (Exception e) {
                    handleException(new NetworkException(NetworkException.NetExcep.exception_parse_json));
                }
            }
        }));
        HashMap<String, String> extraHeader = new HashMap<String, String>();
        extraHeader.put("Auth-Token", NetworkManager.getToken());
        webPage.loadPage(requestUrl.toString(), extraHeader);
    }

    /**
     * Only hides the soft keyboard; the page itself is destroyed in onDestroy. It is called on
     * every finish path and before the register cancel dialog.
     */
    final void releaseWebPage() {
        if (webPage != null) {
            SystemHelper.hideSoftInput(webPage);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webPage = new WebPage(this);
        setViewContent(webPage, true);
        webPage.setOnPageLoadStateChanged(new OnPageLoadStateChanged() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onTitleReceived(String title) {
                // A non-empty title redraws the action bar with the page's current title through
                // isCustomToolbar.
                if (title != null && !"".equals(title))
                    isCustomToolbar();
            }

            @Override
            public void onLoadFailed() {
                // A failed load replaces the action bar title with a service-not-found message.
                showActionBar(getString(R.string.exception_service_not_found));
            }
        });
        targetPage = getIntent().getStringExtra("to_page");

        // Each target loads its page once, at creation. A recreated activity builds a new WebPage
        // and loads the page again from the start.
        if ("login".equals(targetPage)) {
            loadLoginPage();
        } else if ("register".equals(targetPage)) {
            loadRegisterPage();
        } else if ("edit_email".equals(targetPage)) {
            loadEditEmailPage();
        } else if ("edit_phone".equals(targetPage)) {
            loadEditPhonePage();
        }

    }

    public void showActionBar(String title) {
        // A null title falls back to the loading text. The close button uses the same exit rule as
        // actionBarClickListener: login and register go back to the login screen.
        ActionBarHelperNew.setTitleAndSubtitle(this, title == null ? getString(R.string.loading_1_with_ending) : title,
                getString(R.string.close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"login".equals(targetPage) && !"register".equals(targetPage)) {
                            supportFinishAfterTransition();
                        } else {
                            finishWithTransition();
                        }
                    }
                }, true, actionBarClickListener);
        // The close button is only offered while the page has history to go back through
        if (webPage == null || !webPage.canNavigateBack()) {
            ActionBarHelperNew.setCloseVisible(this, false);
        } else {
            ActionBarHelperNew.setCloseVisible(this, true);
        }
    }

    /**
     * Passed to the action bar helper together with the close handler. Login and register go back
     * to the login screen, and every other page just finishes.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("login".equals(targetPage) || "register".equals(targetPage)) {
                finishWithTransition();
            } else {
                supportFinishAfterTransition();
            }
        }
    };

    /**
     * Hands the activity's own intent to the redirector so it can route onward, then finishes with
     * the reverse slide animation. Posting to the UI thread lets the page callbacks call it
     * directly.
     */
    protected void finishAndRedirect() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseWebPage();
                MessageBoxFactory.dismissProgressDialog();
                CybezoRedirector.handleIncomingIntent(getHostActivity(), getHostActivity().getIntent());
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public boolean isCustomToolbar() {

        // Always returns true. The redraw also recomputes whether the close button is visible from
        // the page's back history.
        showActionBar(webPage.getTitle());
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only leave the screen once the web page has no history left to go back through
        if (webPage == null || !webPage.navigateBack()) {
            // Login gives no prompt and goes straight to the login screen.
            if ("login".equals(targetPage)) {
                finishWithTransition();
            } else if ("register".equals(targetPage)) {
                releaseWebPage();
                // Register asks for confirmation first. onResult ignores which button was chosen,
                // so it always leads to the login screen, while a cancel leaves the page open.
                showPopDialog(getString(R.string.cancel_register_or_not), getString(R.string.ok), getString(R.string.cancel), new PopDialogCallBack() {
                    @Override
                    public void onResult(int which, String message) {
                        finishWithTransition();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // The edit pages fall back to the default back behaviour once their history is
                // exhausted.
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is torn down here after the base class cleanup. releaseWebPage only hides the
        // keyboard.
        webPage.destroyPage();
    }

    @Override
    public void supportFinishAfterTransition() {
        // Every finish path goes through here, so the soft keyboard is hidden before the
        // transition starts.
        releaseWebPage();
        super.supportFinishAfterTransition();
    }
}
