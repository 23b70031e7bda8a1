/*
 * Shows one message that shares a file or folder link, and lets the user open it, save it, or
 * enter its password. showMessage fills in the sender header and starts GetShareLinkInfoTask,
 * which fetches the link off the UI thread and hands its result back through
 * ShareLinkResultRunnable to showShareLink, the password panel or a blank state. A
 * password-protected link is reported through handleException, and the password button re-runs the
 * same task with the typed password. The loading, password, file and expired panels are switched
 * by hand at each step. Share-link credentials on the shared HTTP client are set or cleared
 * through requestAccess and cleared again when the page exits or is destroyed.
 */
package com.cybezo.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper.IMAGE_KIND;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

import java.io.Serializable;

public class ShareInfoActivity extends BaseMessageDetailActivity {
    private TextView nameView, shareTitleView, shareDataView, descriptionView;
    private ImageView filePreview;
    EditText passwordInput;
    private Button viewFileButton;
    private View contentView;
    View loadingView, passwordPanel, filePanel, expiredPanel;
    TextView errorMessageView, passwordTitle;

    /**
     * Message payload with the link id, item type, sender name and description.
     * PasswordOkClickListener reuses its share_link_id for the password retry.
     */
    Message.ShareItemBundle shareItemBundle;
    /**
     * Stays null until a fetch returns a link. requestAccess, isCustomToolbar and onActivityResult
     * check it for null, but the click listeners read it directly.
     */
    DataTypes.SharedLink sharedLink;

    private void showMessage(Message message) {
        shareItemBundle = message.getMessageContent(Message.ShareItemBundle.class);
        Bundle bundle = new Bundle();
        bundle.putLong("linked_id", shareItemBundle.share_link_id);
        // The first fetch carries no password; a password-protected link comes back through
        // handleException, which shows the password panel.
        TaskBuilder.getInstance().startTask(new GetShareLinkInfoTask(this), bundle);

        String title;
        // Any item_type other than "file" gets the folder wording.
        if (shareItemBundle.item_type.equals("file")) {
            title = getString(R.string.someone_share_file_to_you, shareItemBundle.sender_full_name);
        } else {
            title = getString(R.string.someone_share_folder_to_you, shareItemBundle.sender_full_name);
        }

        shareTitleView.setText(title);
        String shareData = Utils.formatTime(message.getModified_at());
        shareDataView.setText(shareData);

        // An empty description hides the view. A non-empty one, including whitespace only, is
        // shown.
        if (!"".equals(shareItemBundle.description)) {
            descriptionView.setText(shareItemBundle.description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a link has been loaded. When viewing a link the user can already reach
     * (has_access_already), any share-link auth is cleared so the normal session is used. Every
     * other case, including every save (forViewFile false), installs the link's unique_name and
     * verification code as credentials. It is called on each onStart and before each view or save.
     */
    void requestAccess(boolean forViewFile) {
        if (sharedLink != null) {
            if (forViewFile && sharedLink.has_access_already) {
                CybezoOkHttpClient.clearShareLinkAuth();
            } else {
                CybezoOkHttpClient.setShareLinkCredentials(sharedLink.unique_name, sharedLink.share_link_verification_code);
            }
        }
    }

    /**
     * Reads the sharedLink field, not its parameter, so it must run after showShareLink has
     * assigned that field. It also hides the loading view.
     */
    private void showItemInfo(DataTypes.SharedLink link) {
        BaseItem baseItem;
        if (sharedLink.item.isFolder()) {
            baseItem = sharedLink.item.convertToFolder();
        } else {
            baseItem = sharedLink.item.convertToFile();
        }

        nameView.setText(baseItem.getName());

        if (filePreview != null) {
            int filePreviewDimen = (int) getResources().getDimension(R.dimen.page_item_thumb_size);
            // The generic icon for the file type is set first, so something is shown before or
            // without a preview. Files then also request a 128-pixel rendition keyed by version
            // key and id.
            filePreview.setImageBitmap(ImageLoaderHelper.getInstance(this).getFileIcon(FileIconUtils.getFileType(baseItem), filePreviewDimen, filePreviewDimen));
            if (baseItem instanceof FileItem) {
                ImageLoaderHelper.getInstance(this).displayRepresentation(filePreview, ((FileItem) baseItem).getFile_version_key(), baseItem
                        .getId(), IMAGE_KIND.image_128);
            }
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Entry point for a fetched link. It stores the link first, because isCustomToolbar,
     * showItemInfo and requestAccess all read the field.
     */
    protected void showShareLink(DataTypes.SharedLink link) {
        sharedLink = link;
        if (!sharedLink.isExpired()) {
            // Rebuilt here because the toolbar's save action depends on the link, which was null
            // when the activity was first set up.
            isCustomToolbar();
            if (sharedLink.item.isFolder()) {
                viewFileButton.setText(R.string.open_folder);
            } else {
                viewFileButton.setText(R.string.open_file);
            }
            showItemInfo(sharedLink);
            requestAccess(true);

            passwordPanel.setVisibility(View.GONE);
            filePanel.setVisibility(View.VISIBLE);
            expiredPanel.setVisibility(View.GONE);
        } else {
            passwordPanel.setVisibility(View.GONE);
            filePanel.setVisibility(View.GONE);
            expiredPanel.setVisibility(View.VISIBLE);

            // For a link that is not usable, the verification-code field carries the error name.
            // For example, "share_link_expired" picks the expired text. A value that matches none
            // of the four names leaves the layout's default message.
            if (errorMessageView != null) {
                if (sharedLink.share_link_verification_code != null) {
                    if (NetworkException.NetExcep.share_link_item_not_found.name().equals(sharedLink.share_link_verification_code)) {
                        errorMessageView.setText(R.string.exception_share_link_item_not_found);
                    } else if (NetworkException.NetExcep.share_link_expired.name().equals(sharedLink.share_link_verification_code)) {
                        errorMessageView.setText(R.string.exception_share_link_expired);
                    } else if (NetworkException.NetExcep.share_link_not_found.name().equals(sharedLink.share_link_verification_code)) {
                        errorMessageView.setText(R.string.exception_share_link_not_found);
                    } else if (NetworkException.NetExcep.share_link_access_denied.name().equals(sharedLink.share_link_verification_code)) {
                        errorMessageView.setText(getString(R.string.exception_share_link_access_denied));
                    }
                }
            }
        }
    }

    @Override
    public boolean handleException(NetworkException e) {
        // A required password only opens the password panel, posted to the UI thread. An invalid
        // password and a missing link are swallowed here and left to the fetch result. Every other
        // error goes to the superclass.
        if (NetworkException.NetExcep.share_link_password_required.equals(e.getExceptionType())) {
            runOnUiThread(new ShowPasswordPanelRunnable(this));
        } else if (NetworkException.NetExcep.share_link_invalid_password.equals(e.getExceptionType())) {
            return false;
        } else if (NetworkException.NetExcep.share_link_not_found.equals(e.getExceptionType())) {
            return false;
        } else {
            return super.handleException(e);
        }
        return false;
    }

    @Override
    protected void exitPage() {
        CybezoOkHttpClient.clearShareLinkAuth();
        super.exitPage();
    }

    @Override
    public boolean isCustomToolbar() {
        // The save action is offered only when the link has an item and downloads are allowed.
        // Otherwise the toolbar has just a title and back.
        if (sharedLink != null && sharedLink.item != null && !sharedLink.disable_download) {
            ActionBarHelperNew.setTitleAndSubtitle(ShareInfoActivity.this, getString(R.string.check_share), getString(R.string
                            .save),
                    new SaveToFolderClickListener(this), true, backClickListener);
        } else {
            ActionBarHelperNew.setTitleAndBackListener(ShareInfoActivity.this, getString(R
                    .string.check_share), true, backClickListener);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 results matter only for links the user already had access to. The check
        // is posted through a Handler so that it runs after this callback has returned.
        if (sharedLink != null && sharedLink.has_access_already && requestCode == 6 && data != null && resultCode == Activity.RESULT_OK) {
            new Handler().post(new ItemDeletedRunnable(this, data));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the views prints the trace and closes the page instead of
        // leaving it half set up.
        try {
            this.setContentView(R.layout.share_info);
            contentView = findViewById(R.id.content);
            loadingView = findViewById(R.id.loading);
            // The loading view stays up until the first fetch result or showItemInfo hides it.
            loadingView.setVisibility(View.VISIBLE);
            passwordPanel = findViewById(R.id.panel_password);
            passwordPanel.setVisibility(View.GONE);
            expiredPanel = findViewById(R.id.panel_expired);
            expiredPanel.setVisibility(View.GONE);
            errorMessageView = (TextView) findViewById(R.id.share_error_msg);
            filePreview = (ImageView) findViewById(R.id.file_preview);
            nameView = (TextView) findViewById(R.id.name);
            shareTitleView = (TextView) findViewById(R.id.share_title);
            shareDataView = (TextView) findViewById(R.id.share_data);
            descriptionView = (TextView) findViewById(R.id.description);
            filePanel = findViewById(R.id.panel_file);
            passwordInput = (EditText) findViewById(R.id.password);
            passwordTitle = (TextView) findViewById(R.id.password_title);
            Button pwdOkBtn = (Button) findViewById(R.id.confirmpwd);
            if (pwdOkBtn != null) {
                pwdOkBtn.setOnClickListener(new PasswordOkClickListener(this));
            }

            viewFileButton = (Button) findViewById(R.id.viewfile);
            viewFileButton.setOnClickListener(new ViewFileClickListener(this));
            if (this.getIntent() != null) {
                Uri uri = this.getIntent().getData();
                if (uri != null) {
                    uri.getPath();
                }
            }
            // message comes from the base class. Without it no fetch is started and the loading
            // view stays visible.
            if (message != null) {
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CybezoOkHttpClient.clearShareLinkAuth();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // A new intent with a data URI does not reload anything. Only a "message" extra that
            // is a Message replaces the current one, is marked read and is shown again.
            Bundle bundle = intent.getExtras();
            if (intent.getData() != null) {
                this.getIntent().getData().getPath();
            } else {
                Serializable data = bundle.getSerializable("message");
                if (data != null && data instanceof Message) {
                    message = (Message) data;
                    markMessageRead(message);
                    showMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard, which the password field may have opened, before the page goes
        // to the background.
        if (contentView != null) {
            SystemHelper.hideSoftInput(contentView);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reinstalls or clears credentials each time the page becomes visible. Another screen may
        // have changed the client's shared share-link auth in the meantime.
        requestAccess(true);
    }

    static class PasswordOkClickListener implements View.OnClickListener
    {
        final ShareInfoActivity activity;

        PasswordOkClickListener(ShareInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            String password = this.activity.passwordInput.getText().toString();
            // An empty password is ignored, with no message. Otherwise the fetch is repeated with
            // the password, and the loading view covers the panel until the result arrives.
            if (!TextUtils.isEmpty(password))
            {
                Bundle bundle = new Bundle();
                bundle.putLong("linked_id", this.activity.shareItemBundle.share_link_id);
                bundle.putString("password", password);
                TaskBuilder.getInstance().startTask(new GetShareLinkInfoTask(this.activity), bundle);
                SystemHelper.hideSoftInput(this.activity.passwordInput);
                this.activity.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewFileClickListener implements View.OnClickListener
    {
        final ShareInfoActivity activity;

        ViewFileClickListener(ShareInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // Access is set up for viewing before the browser starts. Files also need preview
            // permission, or only a toast is shown. Folders open with the inverse of
            // has_access_already as the last argument, while files get it as is.
            this.activity.requestAccess(true);
            if (!this.activity.sharedLink.item.isFolder())
            {
                if (PermissionsManager.canPreview(this.activity.sharedLink.item.parsePermissions()))
                    CybezoRedirector.startItemBrowser(this.activity, this.activity.sharedLink.item.convertToFile(), null, this.activity.sharedLink.has_access_already);
                else
                    MessageBoxFactory.showInfoToast(this.activity, this.activity.getString(R.string.no_permission_preview));
            }
            else
                CybezoRedirector.startFileBrowserNormal(this.activity, this.activity.sharedLink.item.convertToFolder(), !this.activity.sharedLink.has_access_already);
        }
    }

    static class ItemDeletedRunnable implements Runnable
    {
        final ShareInfoActivity activity;
        final Intent data;

        ItemDeletedRunnable(ShareInfoActivity activity, Intent data)
        {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void run()
        {
            // The returned item and the item_deleted flag must both be present before the page
            // switches to the item-not-found state.
            Bundle extras = this.data.getExtras();
            BaseItem baseItem = (BaseItem) extras.getSerializable("ItemInfo");
            boolean itemDeleted = this.data.getBooleanExtra("item_deleted", false);
            if ((baseItem != null) && (itemDeleted))
            {
                this.activity.passwordPanel.setVisibility(View.GONE);
                this.activity.filePanel.setVisibility(View.GONE);
                this.activity.expiredPanel.setVisibility(View.VISIBLE);
                this.activity.errorMessageView.setText(this.activity.getString(R.string.exception_share_link_item_not_found));
            }
        }
    }

    static class ShowPasswordPanelRunnable implements Runnable
    {
        final ShareInfoActivity activity;

        ShowPasswordPanelRunnable(ShareInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            this.activity.passwordPanel.setVisibility(View.VISIBLE);
        }
    }

    static class SaveToFolderClickListener implements View.OnClickListener
    {
        final ShareInfoActivity activity;

        SaveToFolderClickListener(ShareInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // Saving always installs the link's credentials, even for a link the user can already
            // reach, and then lets the user pick a destination for the shared file or folder.
            this.activity.requestAccess(false);
            BaseItem baseItem;
            if (this.activity.sharedLink.item.isFolder())
                baseItem = this.activity.sharedLink.item.convertToFolder();
            else
                baseItem = this.activity.sharedLink.item.convertToFile();
            CybezoRedirector.startMessageSaveItemSelect(this.activity, baseItem);
        }
    }

    static class GetShareLinkInfoTask extends BaseProcessable
    {
        final ShareInfoActivity activity;

        GetShareLinkInfoTask(ShareInfoActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle)
        {
            // The bundle comes either from showMessage, which sends no password, or from
            // PasswordOkClickListener, which sends the typed password.
            long linkId = bundle.getLong("linked_id");
            String password = bundle.getString("password");
            Object sharedLink = NetworkManager.initInstance(this.activity).getSharedLink(linkId, password, this.activity);
            Object result;
            // false: a password was given but no link came back; true: no link without a password
            if ((password != null) && (sharedLink == null))
                result = Boolean.valueOf(false);
            else if (sharedLink == null)
                result = Boolean.valueOf(true);
            else
                result = sharedLink;
            return result;
        }

        @Override
        protected void deliverResult(Object result)
        {
            // Results that arrive after the activity has started finishing are dropped. Otherwise
            // they are handled on the UI thread.
            if (!this.activity.isFinishing())
                this.activity.runOnUiThread(new ShareLinkResultRunnable(this, result));
        }

        static class ShareLinkResultRunnable implements Runnable
        {
            final GetShareLinkInfoTask task;
            final Object result;

            ShareLinkResultRunnable(GetShareLinkInfoTask task, Object result)
            {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run()
            {
                // A SharedLink result is shown. Boolean false means a wrong password, so the panel
                // stays with a red warning. Boolean true or null hides the file and expired panels
                // and leaves the password panel as handleException set it.
                this.task.activity.loadingView.setVisibility(View.GONE);
                if ((this.result != null) && ((this.result instanceof DataTypes.SharedLink)))
                    this.task.activity.showShareLink((DataTypes.SharedLink) this.result);
                else if ((this.result != null) && ((this.result instanceof Boolean)) && (!((Boolean) this.result).booleanValue()))
                {
                    this.task.activity.passwordPanel.setVisibility(View.VISIBLE);
                    this.task.activity.passwordTitle.setTextColor(this.task.activity.getResources().getColor(R.color.red));
                    this.task.activity.passwordTitle.setText(R.string.password_invalid);
                }
                else
                {
                    this.task.activity.filePanel.setVisibility(View.GONE);
                    this.task.activity.expiredPanel.setVisibility(View.GONE);
                }
            }
        }
    }
}
