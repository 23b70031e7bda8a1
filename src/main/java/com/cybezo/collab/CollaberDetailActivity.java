/*
 * Shows one collaborator of a shared folder (a user, group or department) taken from the launching
 * intent, and lets the viewer exit the folder, remove the collaborator, open its role settings or
 * save a user as a phone contact. onCreate reads the extras, picks warning and label strings by
 * collaborator kind, binds the views, then runs refreshDelete, refreshRoleText and
 * showDetailFragment. Exit and removal run as background tasks whose results return on the UI
 * thread; on success they close the screen with result codes 1002 and 1000. Back press returns
 * code 1001 with the collaborator, whose role onActivityResult may have changed.
 */
package com.cybezo.collab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cybezo.contacts.detail.ContactDetailFragment;
import com.cybezo.contacts.detail.ContactDetailFragment.DataLoadedListener;
import com.cybezo.contacts.detail.DepartmentDetailFragment;
import com.cybezo.contacts.detail.GroupDetailFragment;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.OnLoadingDialogDismissedListener;
import com.cybezo.dialog.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.Collaber;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public class CollaberDetailActivity extends BaseActivity {
    private View deleteContainer;
    private View roleContainer;
    private ImageView arrowIcon;

    private TextView roleText;
    private TextView removeText;

    /**
     * The collaborator shown; its flags decide which actions refreshDelete offers, and it is
     * passed back to the caller on removal or back press.
     */
    Collaber collaber;
    /**
     * Not read here; only forwarded to the role screen together with item and isOutSide.
     */
    Collaber current;
    /**
     * Folder the collaborator belongs to; its id goes to the user detail fragment.
     */
    BaseItem item;
    /**
     * When true, shareContact takes the company name from the collaborator, otherwise from the
     * signed-in user's stored contact.
     */
    public boolean isOutSide;

    /**
     * Filled in onCreate before refreshDelete reads them; the empty defaults only hold until then.
     */
    String removeWarning = "";
    private String removeLabel = "";
    String exitWarning = "";
    private String exitLabel = "";


    /**
     * Sends the delete request for the collaborator's collab_id off the UI thread, then shows the
     * removal success state or, on failure, just closes the loading dialog opened by
     * refreshDelete.
     */
    class RemoveCollaberTask extends BaseProcessable {
        protected Collaber targetCollaber;

        @Override
        protected Object process(Bundle bundle) {
            // Kept in a field because deliverResult receives only the result and still needs the
            // collaborator for confirmRemove.
            targetCollaber = (Collaber) bundle.getSerializable("collaber_info");
            return NetworkManager.initInstance(CollaberDetailActivity.this).deleteCollab(targetCollaber.collab_id, CollaberDetailActivity.this);
        }

        @Override
        protected void deliverResult(final Object result) {
            // A closing screen gets no dialogs, so the result is dropped.
            if (isFinishing())
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is unboxed as a Boolean, so process must return one.
                    if ((Boolean) result) {
                        confirmRemove(targetCollaber);
                    } else {
                        MessageBoxFactory.dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Sends the same delete request as RemoveCollaberTask, but success ends the screen through
     * finishAfterExit instead of confirmRemove.
     */
    class ExitCollaberFolderTask extends BaseProcessable {
        protected Collaber targetCollaber;

        @Override
        protected Object process(Bundle bundle) {
            targetCollaber = (Collaber) bundle.getSerializable("collaber_info");
            return NetworkManager.initInstance(CollaberDetailActivity.this).deleteCollab(targetCollaber.collab_id, CollaberDetailActivity.this);
        }

        @Override
        protected void deliverResult(final Object result) {
            if (isFinishing())
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((Boolean) result) {
                        finishAfterExit();
                    } else {
                        MessageBoxFactory.dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * 更新角色文字展现
     */
    private void refreshDelete() {
        TextView webRole = (TextView) findViewById(R.id.desc_web_edit_role);
        View systemCreated = findViewById(R.id.desc_system_created_role);
        webRole.setText(getString(R.string.desc_web_edit_role));
        // Exit takes precedence: a collaborator that may quit and also has an editable direct role
        // only gets the exit action.
        if (canQuitCollab()) {//允许退出
            webRole.setVisibility(View.GONE);
            systemCreated.setVisibility(View.GONE);
            removeText.setText(exitLabel);
            deleteContainer.setVisibility(View.VISIBLE);
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopDialog(exitWarning, getString(R.string.ok), getString(R.string.cancel), new PopDialogCallBack() {
                        @Override
                        public void onResult(int result, String resultString) {
                            // A visible loading dialog means a task is already running, so a
                            // second confirm does not start another request.
                            if (MessageBoxFactory.isProgressShowing())
                                return;
                            // Stays up until the task reports back; a failed request closes it in
                            // deliverResult.
                            MessageBoxFactory.showLoading(CollaberDetailActivity.this, getString(R.string.tips_exit_collab_going));

                            Bundle arg = new Bundle();
                            // The whole collaborator goes in the bundle; the task reads its
                            // collab_id.
                            arg.putSerializable("collaber_info", collaber);
                            TaskBuilder.getInstance().startTask(new ExitCollaberFolderTask(), arg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        } else if (hasDirectRole()) {
            webRole.setVisibility(View.GONE);
            systemCreated.setVisibility(View.GONE);
            removeText.setText(removeLabel);
            deleteContainer.setVisibility(View.VISIBLE);
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopDialog(removeWarning, getString(R.string.ok), getString(R.string.cancel), new PopDialogCallBack() {
                        @Override
                        public void onResult(int result, String resultString) {
                            if (MessageBoxFactory.isProgressShowing())
                                return;
                            MessageBoxFactory.showLoading(CollaberDetailActivity.this, getString(R.string.tips_remove_collaber_going));
                            Bundle arg = new Bundle();
                            arg.putSerializable("collaber_info", collaber);
                            TaskBuilder.getInstance().startTask(new RemoveCollaberTask(), arg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        } else {
            // No action is offered here. The web-edit hint shows when the collaborator is editable
            // but its role is not direct, and the system-created hint follows its own flag.
            deleteContainer.setVisibility(View.GONE);
            webRole.setVisibility(collaber.is_editable && !collaber.direct_role ? View.VISIBLE : View.GONE);
            systemCreated.setVisibility(collaber.is_system_created ? View.VISIBLE : View.GONE);
        }
        // Only editable direct roles open the role screen; otherwise the arrow is hidden and the
        // row gets no click listener, whose answer comes back through onActivityResult.
        if (canManageDirectly())
            roleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.startCollaberRolesInfo(CollaberDetailActivity.this, collaber, item, current, isOutSide);
                }
            });
        else {
            arrowIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the detail fragment by collaborator kind and fills its arguments. Only the user
     * fragment gets dataLoadedListener, so only it toggles the page and loading views. The group
     * fragment is also marked as opened from this screen.
     */
    private void showDetailFragment() {
        BaseFragment contactFragment = null;
        Bundle args = new Bundle();
        if (collaber.isDepartment()) {
            contactFragment = new DepartmentDetailFragment();
            args.putSerializable("department_info", collaber.department);
            args.putBoolean("contain_me", collaber.current_user);
            args.putBoolean("has_accept", collaber.accepted);
        } else if (collaber.isGroup()) {
            contactFragment = new GroupDetailFragment();
            args.putSerializable("groupinfo", collaber.group);
            args.putBoolean("contain_me", collaber.current_user);
            args.putBoolean("has_accept", collaber.accepted);
            args.putString("from", "from_collab_detail");
        } else {
            ((ContactDetailFragment) (contactFragment = new ContactDetailFragment())).setDataLoadedListener(dataLoadedListener);
            args.putSerializable("contact", collaber.user);
            args.putSerializable("FolderID", item.getId());
        }
        contactFragment.setArguments(args);
        // replace, not add, so the container holds a single detail fragment.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.usercontact, contactFragment).commit();
    }

    /**
     * 可直接操作
     */
    private boolean canManageDirectly() {
        return collaber.is_editable && collaber.direct_role;
    }

    /**
     * Waits 500 ms through a Handler on the calling thread's looper, then closes the progress
     * dialog and inserts the user as a phone contact; icon may be null. A failed insert shows an
     * error toast.
     */
    protected void shareContact(final Bitmap icon) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MessageBoxFactory.dismissProgressDialog();
                if (!ThirdPartyRedirect.insertContact(CollaberDetailActivity.this, collaber.user.getName(),
                        collaber.user.getPhone(), collaber.user.getLogin(),
                        isOutSide ? collaber.user.getCompany_name() : SettingProvider.getContact(CollaberDetailActivity.this).getCompany_name(),
                        null, icon))
                    showToast(getString(R.string.save_failed), ToastType.error);
            }
        }, 500);
    }

    @Override
    public boolean isCustomToolbar() {
        // Groups and departments only get a back title. Users also get a save button that loads
        // the avatar at thumbnail size and then saves the contact. Returns true so the toolbar
        // built here is used.
        String title = getString(R.string.collaber_detail);
        if (collaber.isGroup() || collaber.isDepartment()) {
            ActionBarHelperNew.setTitleWithBack(this, title, true);
        } else {
            ActionBarHelperNew.setTitleWithButton(this, title, getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String avatar = collaber.user.getProfile_pic_key();
                    // A null or empty avatar key skips loading. Load success and load failure both
                    // reach shareContact, so the contact is saved with or without a picture.
                    if (avatar != null && !"".equals(avatar)) {
                        ImageLoaderHelper.getInstance(CollaberDetailActivity.this).loadAvatar(
                                avatar, collaber.user.getId(), new ImageSize((int)
                                        getResources().getDimension(R.dimen.page_item_thumb_size),
                                        (int) getResources().getDimension(R.dimen.page_item_thumb_size)), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        shareContact(loadedImage);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        shareContact(null);
                                    }
                                });
                    } else {
                        shareContact(null);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Switches between the page and the loading view as the user detail fragment reports its data.
     * Missing views are skipped by the null checks.
     */
    private DataLoadedListener dataLoadedListener = new DataLoadedListener() {

        @Override
        public void onDataUpdated() {
        }

        @Override
        public void onDataLoaded() {
            View page = findViewById(R.id.page);
            if (page != null){
                page.setVisibility(View.VISIBLE);
            }
            View loading = findViewById(R.id.loading);
            if(loading != null){
                loading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDataNotFound() {
            View page = findViewById(R.id.page);
            if (page != null){
                page.setVisibility(View.GONE);
            }
            View loading = findViewById(R.id.loading);
            if(loading != null){
                loading.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Picks the success message by collaborator kind. When the dialog is dismissed, returns code
     * 1000 with the removed collaborator so the caller can drop it from its list.
     */
    protected void confirmRemove(final Collaber ser) {
        String warning = getString(R.string.tips_collab_collaber_be_removed);
        if (ser.isDepartment()) {
            warning = getString(R.string.tips_collab_department_be_removed);
        } else if (ser.isGroup()) {
            warning = getString(R.string.tips_collab_group_be_removed);
        }
        MessageBoxFactory.showSuccessState(warning, new OnLoadingDialogDismissedListener() {
            @Override
            public void onDismissed() {
                Intent data = new Intent();
                data.putExtra("collaber_info", ser);
                CollaberDetailActivity.this.setResult(1000, data);
                CollaberDetailActivity.this.finish();
            }
        });
    }

    /**
     * Code 1001 carries the collaborator back, including any role changed on this screen.
     */
    protected void returnResult(Collaber collaber) {
        Intent data = new Intent();
        data.putExtra("collaber_info", collaber);
        setResult(1001, data);
        finish();
    }

    /**
     * Same condition as canManageDirectly: editable and directly assigned.
     */
    public boolean hasDirectRole() {
        return collaber.is_editable && collaber.direct_role;
    }

    public boolean canQuitCollab() {
        return collaber.quit_collab_allowed;
    }

    /**
     * Code 1002 with an empty intent; the caller tells an exit apart by the code alone.
     */
    protected void finishAfterExit() {
        MessageBoxFactory.showSuccessState(getString(R.string.tips_has_exit_current_collab), new OnLoadingDialogDismissedListener() {
            @Override
            public void onDismissed() {
                Intent data = new Intent();
                setResult(1002, data);
                finish();
            }
        });
    }

    /**
     * final_role is a role name string, turned into a display label through CollaberRole.create.
     * Does nothing when the role view is absent.
     */
    protected void refreshRoleText() {
        if (roleText != null) {
            roleText.setText(FileIconUtils.getCollaberRoleName(this, CollaberRole.create(collaber.final_role)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 15 with RESULT_OK updates the role. The extra must name a CollaberRole
        // constant, or valueOf throws IllegalArgumentException. name() stores it in canonical
        // form.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            collaber.final_role = CollaberRole.valueOf(data.getStringExtra("collaber_roles")).name();
            refreshRoleText();
        }
    }

    /**
     * 处理返回事件
     */
    @Override
    public void onBackPressed() {
        // Back press always goes through returnResult, so the caller gets code 1001 even when
        // nothing changed.
        returnResult(collaber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is required: every later step dereferences collaber.
        collaber = (Collaber) getIntent().getSerializableExtra("collaber_info");
        current = (Collaber) getIntent().getSerializableExtra("collaber_current");
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        isOutSide = getIntent().getBooleanExtra("is_outside", false);
        if (collaber.isDepartment()) {
            removeWarning = getString(R.string.sure_remove_collab_department_folder);
            exitWarning = getString(R.string.sure_exit_department_collaber_folder);
            removeLabel = getString(R.string.remove_department_from_collab_folder);

        } else if (collaber.isGroup()) {
            removeWarning = getString(R.string.sure_remove_collab_group_folder);
            exitWarning = getString(R.string.sure_exit_group_collaber_folder);
            removeLabel = getString(R.string.remove_group_from_collab_folder);
        } else {
            removeWarning = getString(R.string.sure_remove_collab_collaber_folder);
            exitWarning = getString(R.string.sure_exit_collab_folder);
            removeLabel = getString(R.string.remove_collaber_from_collab_folder);
        }
        // The exit label is the same for all three kinds; only the warnings and remove labels
        // differ.
        exitLabel = getString(R.string.exit_form_collab_folder);
        setContentView(R.layout.inside_collaber_detail);
        deleteContainer = findViewById(R.id.lin_roles_delete);
        roleContainer = findViewById(R.id.lin_collaberrole);
        arrowIcon = (ImageView) findViewById(R.id.array_right);
        roleText = (TextView) findViewById(R.id.collaber_role);
        removeText = (TextView) findViewById(R.id.exit_collab);
        // Runs after all views are bound, because refreshDelete writes to removeText,
        // deleteContainer and arrowIcon.
        refreshDelete();
        refreshRoleText();
        showDetailFragment();
    }
}
