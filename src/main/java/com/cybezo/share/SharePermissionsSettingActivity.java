/*
 * Hosts a PermissionsSetting fragment for editing the permissions of a share link. onCreate reads
 * the item and an optional SharedLink from the intent extras. It builds the fragment from a
 * ShareAction derived from the link, or from the item alone, and hands it the extras as arguments.
 * The toolbar's save button calls validateAndSubmit, and back goes through confirmUnsavedChanges.
 * Both paths end either cancelled or in finishWithResult, which returns the fragment's link marked
 * as an edit.
 */
package com.cybezo.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cybezo.ModuleConfig;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes.ShareAction;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zsyp.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 设置共享文档链接权限页面
 */
public class SharePermissionsSettingActivity extends BaseActivity {
    PermissionsSetting permissionsSetting;
    /**
     * Only onComplete has an effect, hiding the loading view; errors and cancels are ignored.
     */
    private IUiListener shareListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            hideLoading();

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {

        }
    };
    private View loadingView;
    /**
     * Starts as the "SharedLink" extra and is replaced by the fragment's link when the page
     * finishes with a result.
     */
    private SharedLink sharedLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        BaseItem fileItem = (BaseItem) extras.getSerializable("ItemInfo");
        extras.getString("shareTo");
        sharedLink = (SharedLink) extras.getSerializable("SharedLink");

        // Registers the app id with the WeChat SDK before the layout is set up.
        IWXAPI api = WXAPIFactory.createWXAPI(this, ModuleConfig.WX_APP_ID);
        api.registerApp(ModuleConfig.WX_APP_ID);
        setContentView(R.layout.layout_main_share);
        loadingView = findViewById(R.id.loading);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (sharedLink != null) {
            ShareAction shareAction = ShareAction.Instanceof(sharedLink);
            permissionsSetting = PermissionsSetting.newInstance(shareAction, fileItem);
        } else {
            permissionsSetting = PermissionsSetting.newInstance(fileItem);
        }
        if (sharedLink != null) {
            // The extras, with a ShareAction added when a link exists, become the fragment's
            // arguments; setArguments runs after newInstance, so this bundle is what the fragment
            // receives.
            extras.putSerializable("ShareAction", ShareAction.Instanceof(sharedLink));
        }
        permissionsSetting.setArguments(extras);
        ft.replace(R.id.permission_panel, permissionsSetting);
        ft.commit();
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 with RESULT_OK closes the page, and it does so through
        // onBackPressed, so the unsaved-changes check still runs.
        if (9 == requestCode && Activity.RESULT_OK==resultCode) {
            onBackPressed();
        }
    }

    /**
     * When the fragment holds no link the bundle stays empty, so the caller gets RESULT_OK without
     * a "SharedLink" or "operation" extra.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (permissionsSetting.getSharedLink() != null) {
            sharedLink = permissionsSetting.getSharedLink();
            bundle.putSerializable("SharedLink", sharedLink);
            bundle.putString("operation", "edit");
        }
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    @Override
    public boolean isCustomToolbar() {//设置标题和返回上一页事件
        // The save button cancels when nothing changed and otherwise finishes with a result once
        // the update callback fires, whatever its success flag.
        ActionBarHelperNew.setTitleAndSubtitle(SharePermissionsSettingActivity.this, getString(R.string.editPermission), getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionsSetting != null) {
                    permissionsSetting.validateAndSubmit(true, new PermissionsSetting.OnUpdateActionCallback() {
                        @Override
                        public void onNoChange() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onUpdated(boolean success, String error) {//permissionsSetting后的回调
                            finishWithResult();
                        }
                    });
                }
            }
        }, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return true;
    }


    @Override
    public void onBackPressed() {
        // confirmUnsavedChanges returns false when nothing changed, and this method then closes
        // directly. When it returns true, the callback decides, and a failed save keeps the page
        // open.
        boolean hasEdit = permissionsSetting.confirmUnsavedChanges(new PermissionsSetting.OnUpdateActionCallback() {
            @Override
            public void onNoChange() {
                setResult(Activity.RESULT_CANCELED);
                supportFinishAfterTransition();
            }

            @Override
            public void onUpdated(boolean success, String error) {
                if (success)
                    finishWithResult();
            }
        });
        if (!hasEdit) {
            setResult(Activity.RESULT_CANCELED);
            supportFinishAfterTransition();
        }
    }

    /**
     * The null check lets this run before onCreate has found the view.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
