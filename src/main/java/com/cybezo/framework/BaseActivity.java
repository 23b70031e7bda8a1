/*
 * Base for the app's screens. Every content view is wrapped in a shared toolbar layout:
 * setContentView(int) goes through setActionBarVisible into setContentView(View), which installs
 * the toolbar, builds the ActionLayoutManager and then calls the isCustomToolbar hook. Screen,
 * status bar and bar sizes are written into the static ScreenParams on each start and after the
 * first draw of new content. The started flag, true from onStart to onStop, decides with other
 * checks whether network errors are shown. Back presses close a showing option dialog first. Each
 * screen registers with the application in onCreate and unregisters in onDestroy.
 */
package com.cybezo.framework;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybezo.CybezoApplication;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.SystemBarTintManager;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.config.ScreenParams;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.event.DoubleClickManager;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.optiondialog.OptionDialogManager;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;
import com.cybezo.zsyp.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements ExceptionHandleCallBack, OptionDialogManagerImpl {
    private int retryCount = 0;
    /**
     * This is created in setContentView(View) and stays null until content has been set.
     */
    public ActionLayoutManager actionLayoutManager;
    /**
     * This is true between onStart and onStop, and false again after onDestroy. handleException
     * will not show an error while it is false.
     */
    boolean started = false;

    protected void setActionBarColor(int color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The argument is a color resource id, not a color value. Only the status bar tint color
        // is set.
        tintManager.setStatusBarTintColor(getResources().getColor(color));
    }

    public void setActionBarVisible(final int resLayoutId, boolean deafultToolbar) {
        if (deafultToolbar) {
            // The layout is inflated without a parent, then passed to the overridden
            // setContentView(View), which wraps it in the toolbar layout.
            final View view = LayoutInflater.from(this).inflate(resLayoutId, null);
            setContentView(view);
            if(view!=null){
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so screen params are measured once, on the
                        // first frame after layout. Returning false skips drawing that one frame.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        updateScreenParams();
                        return false;
                    }
                });
            }
        } else {
            // The false branch bypasses the toolbar wrapper, so no ActionLayoutManager is created
            // and only the status bar tint is applied.
            super.setContentView(resLayoutId);
            setActionBarColor(R.color.actionbar_bg);
        }

    }

    public void postDelayedAction(long delay) {
        // R.id.content is the frame inside the toolbar wrapper. On unwrapped content the lookup
        // may return null, and nothing is posted.
        final View view = findViewById(R.id.content);
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemHelper.handleContentView(view);
                }
            }, delay);
        }
    }

    /**
     * This hook is called from onCreate only when the intent has extras.
     */
    protected void handleExtras(Bundle extras) {

    }

    protected void initToolbar(Toolbar toolbar, int toolbarBg) {
        setSupportActionBar(toolbar);
        setActionBarColor(toolbarBg);
    }

    /**
     * This mirrors setActionBarVisible for a ready-made view: wrapped with a one-time screen
     * measurement, or installed directly with only the status bar tint.
     */
    public void setViewContent(final View contentView, boolean defaultToolbar) {
        if (defaultToolbar) {
            setContentView(contentView);
            if(contentView!=null){
                contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        updateScreenParams();
                        return false;
                    }
                });
            }
        } else {
            super.setContentView(contentView);
            setActionBarColor(R.color.actionbar_bg);
        }
    }

    /**
     * On the thread named CybezoApplication.threadName, the runnable is posted on that thread's
     * looper. From any other thread, a looper is prepared for the caller if it has none, and the
     * runnable is posted to the main looper.
     */
    public void runOnUiThreadDelayed(Runnable runnable, long time) {
        if (Thread.currentThread().getName().equals(CybezoApplication.threadName)) {
            new Handler().postDelayed(runnable, time);
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            new Handler(Looper.getMainLooper()).postDelayed(runnable, time);
        }
    }


    // display a toast message
    public void showToast(final String msg, final ToastType toastType) {
        // The toast is posted to the UI thread, so it can be called from any thread. It also
        // closes any progress dialog first, and does nothing once the screen is finishing.
        if (!isFinishing()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBoxFactory.dismissProgressDialog();
                    MessageBoxFactory.showToastOfType(BaseActivity.this, msg, toastType);
                }
            });
        }

    }

    public void onTipsConfirmed(String tips, Object type, boolean confirmed) {

    }

    public void showBottomDialog(String title, String cancel, PopDialogCallBack listener, String contextId, MenuItemBeen... menuItemBeens) {
        BottomSlidinDialog bottomSlidinDialog = new BottomSlidinDialog(this, title, cancel, listener, menuItemBeens);
        // contextId is the tag the dialog is shown under.
        bottomSlidinDialog.show(this, contextId);
    }

    public void showBottomMenu(String title, String cancel, PopDialogCallBack listener, MenuItemBeen... menuItemBeens) {
        BottomSlidinDialog bottomSlidinDialog = new BottomSlidinDialog(this, title, cancel, listener, menuItemBeens);
        // This uses the fixed "pop" tag, the same tag showPopDialog uses.
        bottomSlidinDialog.show(this, "pop");
    }

    public void showPopDialog(String title, String message, String cancel, PopDialogCallBack listener) {
        showPopDialogWithTag(title, message, cancel, listener, "pop");
    }

    public void showPopDialogWithTag(String title, String message, String cancel, final PopDialogCallBack listener, String tag) {

        // The message becomes the single entry of a bottom sliding dialog shown under the given
        // tag. It is the confirm button and reports 1, which is what pop dialog callers test for.
        BottomSlidinDialog bottomSlidinDialog = new BottomSlidinDialog(this, title, cancel, new PopDialogCallBack() {
            @Override
            public void onResult(int which, String text) {
                listener.onResult(1, text);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }, new MenuItemBeen(message));
        bottomSlidinDialog.show(this, tag);

    }


    @Override
    public boolean handleException(final NetworkException exception) {
        // This always returns false. The checks for alive, started and on top run inside the
        // posted runnable, so they reflect the state when it runs, not when the error arrived. The
        // progress dialog is dismissed even when no error is shown.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBoxFactory.dismissProgressDialog();
                    if (!AppStateManager.isActivityAlive(BaseActivity.this)) {
                        return;
                    }
                    if (!BaseActivity.this.started) {
                        return;
                    }
                    if (!AppStateManager.isActivityOnTop(BaseActivity.this)) {
                        return;
                    }
                    if (exception != null) {
                        MessageBoxFactory.handleNetworkException(BaseActivity.this, exception, getIntent().getExtras());
                    }
                }
            });
        }
        return false;
    }

    /**
     * Whether this screen wants the error shown; screens narrow it by overriding.
     */
    public boolean shouldShowError(NetworkException exception) {
        return true;
    }

    public void dismissOptionDialog(String contextId) {
        // Dialogs are looked up by contextId; an unknown id does nothing.
        OptionDialog optionDialog = getOptionDialogManager().findDialog(contextId);
        if (optionDialog != null) {
            optionDialog.dismissDialog();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back key release is intercepted. If dismissDialogIfShowing reports a dismissal,
        // the event is consumed; otherwise normal dispatch runs. Key presses and other keys always
        // pass through.
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && dismissDialogIfShowing()) || super.dispatchKeyEvent(event);
    }

    /**
     * setContentView(View) calls this after the toolbar and actionLayoutManager exist, so
     * implementations can set up the toolbar here; the returned value is not used.
     */
    public abstract boolean isCustomToolbar();

    @Override
    public void onBackPressed() {
        if (!dismissDialogIfShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved locale is applied before any layout is inflated, so subclass views load
        // resources in that locale.
        SettingProvider.applyLocale(this);
        CybezoApplication.getInstance().refreshLocale();
        NetworkManager.restoreToken(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This runs before the screen registers with the application and before any subclass
            // code after super.onCreate.
            handleExtras(bundle);
        }
        ((CybezoApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((CybezoApplication) getApplication()).removeActivity(this);
        // The field is read directly so that a dialog manager is not created just to be released.
        if (dialogManager != null)
            dialogManager.release();
        // All permission listeners are cleared, not only those of this screen.
        SystemPermissionHelper.clearListeners();
        super.onDestroy();
        // This is reset after super.onDestroy, so handleException sees false for any runnable
        // still queued.
        started = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // A progress dialog does not stay up over the screen that comes next.
        MessageBoxFactory.dismissProgressDialog();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so that listeners registered through SystemPermissionHelper
        // receive them.
        SystemPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This pairs with MobclickAgent.onPause for the analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen params are refreshed on every start, before started turns true.
        updateScreenParams();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setContentView(int layoutResID) {

        // Every layout id passed here is wrapped in the toolbar layout.
        setActionBarVisible(layoutResID, true);

    }

    @Override
    public void setContentView(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout contentView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_toolbar_content, null);
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        FrameLayout menuView = (FrameLayout) contentView.findViewById(R.id.cardview);
        // The toolbar becomes the support action bar before the wrapper is installed as the real
        // content.
        initToolbar(toolbar, R.color.actionbar_bg);
        super.setContentView(contentView);
        actionLayoutManager = new ActionLayoutManager(this, contentView, toolbar, menuView);
        // Called after actionLayoutManager is set, so the hook can use it.
        isCustomToolbar();
        FrameLayout contentLayout = (FrameLayout) contentView.findViewById(R.id.content);
        // The caller's view fills the content frame inside the wrapper.
        contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The click listener is attached only when a subclass enables it. Clicks reach
        // onToolbarDoubleClick only when DoubleClickManager reports a double click.
        if (isToolbarClickEnabled()) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DoubleClickManager.isDoubleClick(v)) {
                        onToolbarDoubleClick();
                    }
                }
            });
        }
    }

    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    public void onToolbarDoubleClick() {

    }

    protected boolean isToolbarClickEnabled() {
        return false;
    }

    protected void updateScreenParams() {
        DisplayMetrics config = SystemHelper.getDisplayMetrics(this);
        // These values are stored in static fields, so the screen that measured last defines them
        // for the whole app.
        ScreenParams.screenWidth = config.widthPixels;
        ScreenParams.screenHeight = config.heightPixels;
        Rect frame = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        ScreenParams.statusBarHeight = frame.top;
        View content = window.findViewById(Window.ID_ANDROID_CONTENT);
        // Example: a frame top of 72 and a content top of 240 give a title bar height of 168. A
        // negative result is clamped to 0.
        ScreenParams.titleBarHeight = content.getTop() - ScreenParams.statusBarHeight;
        if (ScreenParams.titleBarHeight < 0) {
            ScreenParams.titleBarHeight = 0;
        }
        int statusBarHeight = ScreenParams.statusBarHeight;
        // Example: a decor bottom of 2016, a title of 168, a status bar of 72 and a content bottom
        // of 1680 give a bottom bar of 96. Negative values are clamped to 0.
        ScreenParams.bottomBarHeight = window.getDecorView().getBottom() - ScreenParams.titleBarHeight - statusBarHeight - content.getBottom();

        if (ScreenParams.bottomBarHeight < 0) {
            ScreenParams.bottomBarHeight = 0;
        }
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    private OptionDialogManager dialogManager;

    @Override
    public OptionDialogManager getOptionDialogManager() {
        // The manager is created lazily on first use, and onDestroy releases it.
        if (dialogManager == null) {
            dialogManager = new OptionDialogManager(this);
        }
        return dialogManager;
    }


    public boolean dismissDialogIfShowing() {
        // dispatchKeyEvent and onBackPressed treat a true result as the back press being handled.
        return getOptionDialogManager().dismissShowingDialog();
    }
}
