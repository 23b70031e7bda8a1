/*
 * Shows a list of seven collaborator role rows and keeps the chosen role in the field role. It
 * runs in one of two modes. In pick mode, tapping a row returns the role name to the caller at
 * once through returnResult. In update mode (need_update_role_on_back), the choice is only marked
 * until the user saves: EditCollaberTask sends it over the network and returns it on success, and
 * a back press with unsaved changes asks first. RotateImageTask loads a role illustration off the
 * UI thread for a second page of the ViewSwitcher, and onDestroy recycles that bitmap.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.config.ScreenParams;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.Collaber;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class CollaberRolesInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the is_outside extra; it swaps the description texts and titles, hides the co-owner
     * row and picks the bitmap variant in loadRoleBitmap.
     */
    protected boolean isOutside;
    /**
     * Chooses the mode: false means a tap returns at once, true means the choice is saved through
     * EditCollaberTask and back presses check for unsaved edits.
     */
    protected boolean needUpdateRole;
    protected BaseItem itemInfo;
    /**
     * Read from the intent only in update mode; every other read of it is guarded by
     * needUpdateRole, so it stays null in pick mode without harm.
     */
    protected Collaber collaberInfo;
    protected Collaber currentCollaber;
    /**
     * The current selection, kept in step with the checkboxes by selectRole and sent back by
     * returnResult.
     */
    CollaberRole role;
    ImageView roleImageView;
    ViewSwitcher switcher;
    Bitmap roleBitmap;
    /**
     * Rows in layout order; selectRole and onClick expect child 0 of each to be the label TextView
     * and child 1 the CheckBox.
     */
    private ArrayList<ViewGroup> roleViews = new ArrayList<ViewGroup>();

    /**
     * Matches rows by their trimmed label text, not by id, so roleStr must equal a displayed
     * label. If no row matches, every box is cleared and role keeps its old value.
     */
    private void selectRole(String roleStr) {
        for (ViewGroup parent : roleViews) {
            CheckBox cb = (CheckBox) parent.getChildAt(1);
            if (((TextView) parent.getChildAt(0)).getText().toString().trim().equals(roleStr)) {
                cb.setChecked(true);
                role = FileIconUtils.parseCollaberRole(this, roleStr);
            } else {
                cb.setChecked(false);
            }
        }
    }

    /**
     * Called on the task thread by RotateImageTask; the outside variant is used for outside
     * collaborators and for personal-user accounts.
     */
    final void loadRoleBitmap() {
        roleBitmap = ImageUtil.loadRoleImage(this, ScreenParams.screenWidth, isOutside || SettingProvider.getContact(this).isPersonal_user());
        AppDebug.debug("CollaberRolesActivity", " ==================================>>>>>> width " + roleBitmap.getWidth() + " height " + roleBitmap.getHeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold the exact name of a CollaberRole constant, otherwise Enum.valueOf
        // throws.
        role = CollaberRole.valueOf(getIntent().getStringExtra("collaber_roles"));
        isOutside = getIntent().getBooleanExtra("is_outside", false);
        needUpdateRole = getIntent().getBooleanExtra("need_update_role_on_back", false);
        currentCollaber = (Collaber) getIntent().getSerializableExtra("collaber_current");
        // In update mode the collaborator's stored role replaces the one from the collaber_roles
        // extra, so the starting selection matches the server's value.
        if (needUpdateRole) {
            itemInfo = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
            collaberInfo = (Collaber) getIntent().getSerializableExtra("collaber_info");
            role = CollaberRole.valueOf(collaberInfo.final_role);
        }
        setContentView(R.layout.invite_collaber_roles);
        roleImageView = (ImageView) findViewById(R.id.img_collaberrole);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        RelativeLayout line_coowners = (RelativeLayout) findViewById(R.id.line_role_coowner);
        line_coowners.setOnClickListener(this);
        roleViews.add(line_coowners);
        RelativeLayout line_editor = (RelativeLayout) findViewById(R.id.line_role_editor);
        line_editor.setOnClickListener(this);
        roleViews.add(line_editor);
        RelativeLayout line_viewuploader = (RelativeLayout) findViewById(R.id.line_role_viewer_uploader);
        line_viewuploader.setOnClickListener(this);
        roleViews.add(line_viewuploader);
        RelativeLayout line_view = (RelativeLayout) findViewById(R.id.line_role_viewer);
        line_view.setOnClickListener(this);
        roleViews.add(line_view);
        RelativeLayout line_preuploader = (RelativeLayout) findViewById(R.id.line_role_previewer_uploader);
        line_preuploader.setOnClickListener(this);
        roleViews.add(line_preuploader);
        RelativeLayout line_pre = (RelativeLayout) findViewById(R.id.line_role_previewer);
        line_pre.setOnClickListener(this);
        roleViews.add(line_pre);
        RelativeLayout line_upload = (RelativeLayout) findViewById(R.id.line_role_uploader);
        line_upload.setOnClickListener(this);
        roleViews.add(line_upload);

        // Opens the description page (switcher child 1) and hides the title; onBackPressed undoes
        // exactly these steps.
        findViewById(R.id.lin_roles_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.setInAnimation(CollaberRolesInfoActivity.this, R.anim.push_bottom_in);
                switcher.setOutAnimation(CollaberRolesInfoActivity.this, R.anim.push_bottom_out);
                roleImageView.setVisibility(View.VISIBLE);
                switcher.setDisplayedChild(1);
                ActionBarHelperNew.setTitleVisible(CollaberRolesInfoActivity.this, false);
            }
        });

        if (isOutside) {
            ((TextView) findViewById(R.id.tv_role_desc)).setText(R.string.known_outside_collaber_level);
            ((TextView) findViewById(R.id.tv_subtitle)).setText(R.string.choose_outside_collaber_level);
        }
        // Converts the enum to its display label so selectRole can find the row; selectRole then
        // parses the label back into role.
        selectRole(FileIconUtils.getCollaberRoleName(this, role));

        // co-owner cannot be granted by co-owners/editors, to outside collaborators or on personal accounts
        if ((currentCollaber != null && (currentCollaber.final_role.equals(CollaberRole.coowner.name()) || currentCollaber.final_role.equals(CollaberRole.editor.name()))) || isOutside || SettingProvider.getContact(this).isPersonal_user()) {
            line_coowners.setVisibility(View.GONE);
        }

        // Loads the illustration in the background so decoding a screen-wide bitmap does not block
        // onCreate.
        TaskBuilder.getInstance().startTask(new RotateImageTask(this));

    }

    /**
     * Uses the same collaber_roles key that onCreate reads, so a caller can pass the returned
     * value straight back in.
     */
    protected void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("collaber_roles", role.name());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Picks one of four titles from the two flags; for example, pick mode with isOutside true
     * gives choose_outside_collaber_level. Update mode also gets a save action.
     */
    @Override
    public boolean isCustomToolbar() {
        String title;
        if (needUpdateRole) {
            if (isOutside) {
                title = getString(R.string.outside_collaber_level);
            } else {
                title = getString(R.string.collaber_level);
            }
        } else if (isOutside) {
            title = getString(R.string.choose_outside_collaber_level);
        } else {
            title = getString(R.string.choose_collaber_level);
        }
        if (!needUpdateRole) {
            ActionBarHelperNew.setTitleAndBackListener(this, title, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            ActionBarHelperNew.setTitleAndSubtitle(this, title, getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress check keeps a second tap from starting another EditCollaberTask
                    // while one is still running.
                    if (!MessageBoxFactory.isProgressShowing()) {
                        MessageBoxFactory.showLoading(CollaberRolesInfoActivity.this, getString(R.string.updating_collaber_level));
                        TaskBuilder.getInstance().startTask(new EditCollaberTask(CollaberRolesInfoActivity.this));
                    }
                }
            }, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Checked in order: first leave the description page, then ask about unsaved edits, and
        // only then return the result.
        if (switcher.getDisplayedChild() == 1) {
            // leave the role description page first
            switcher.setDisplayedChild(0);
            roleImageView.setVisibility(View.GONE);
            ActionBarHelperNew.setTitleVisible(this, true);
        } else if (needUpdateRole && !collaberInfo.final_role.equals(role.name())) {
            showBottomMenu(getString(R.string.save_current_edit_or_not), getString(R.string.not_save), new PopDialogCallBack() {
                @Override
                public void onCancel() {
                    // Finishing without setResult leaves the caller with a cancelled result, which
                    // discards the edit.
                    finish();
                }

                @Override
                public void onResult(int position, String item) {
                    // Choosing save runs the same guarded save as the toolbar action.
                    if (!MessageBoxFactory.isProgressShowing()) {
                        MessageBoxFactory.showLoading(CollaberRolesInfoActivity.this, getString(R.string.updating_collaber_level));
                        TaskBuilder.getInstance().startTask(new EditCollaberTask(CollaberRolesInfoActivity.this));
                    }
                }
            }, new MenuItemBeen(getString(R.string.save)));
        } else {
            returnResult();
        }
    }

    @Override
    public void onClick(View view) {
        // Reads the tapped row's label and selects it; in update mode the tap only marks the
        // choice until it is saved.
        selectRole(((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString().trim());
        if (!needUpdateRole) {
            returnResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap loaded by RotateImageTask; the isRecycled check avoids recycling it
        // twice.
        if (roleBitmap != null && !roleBitmap.isRecycled()) {
            roleBitmap.recycle();
            roleBitmap = null;
        }
        System.gc();
    }

    /**
     * Static nested task holding an explicit activity reference; it runs process on the task
     * thread and deliverResult afterwards.
     */
    static class EditCollaberTask extends BaseProcessable {
        EditCollaberTask(CollaberRolesInfoActivity activity) {
            super();
            this.activity = activity;
        }


        @Override
        protected Object process(Bundle bundle) {
            // Writes the role into collaberInfo before the request; on failure the previous role is
            // put back so a later back press still sees the change.
            String previousRole = activity.collaberInfo.final_role;
            activity.collaberInfo.final_role = activity.role.name();
            Object result = null;
            try {
                // Only an exact Boolean.TRUE counts as success; null, any other value or a thrown
                // exception leaves result unset, so the finally block restores the old role.
                result = NetworkManager.initInstance(activity).updateCollabRole(activity.collaberInfo, activity);
                return result;
            } finally {
                if (!Boolean.TRUE.equals(result))
                    activity.collaberInfo.final_role = previousRole;
            }
        }

        @Override
        protected void deliverResult(final Object result) {
            // Skipped once the activity is finishing; otherwise the UI work is posted to the main
            // thread.
            if (!activity.isFinishing())
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((Boolean) result) {
                            // On success the caller gets the new role only after the success
                            // message is dismissed, through returnResult.
                            MessageBoxFactory.showSuccessState(activity.getString(R.string.update_collaber_level_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {

                                    activity.returnResult();
                                }
                            });
                        } else {
                            // On failure only the loading dialog is closed; the screen stays open
                            // with the user's selection intact for another try.
                            MessageBoxFactory.dismissProgressDialog();
                        }

                    }
                });
        }

        final CollaberRolesInfoActivity activity;
    }

    /**
     * Static nested task that loads roleBitmap on the task thread and then shows it in
     * roleImageView.
     */
    static class RotateImageTask extends BaseProcessable {
        RotateImageTask(CollaberRolesInfoActivity activity) {
            super();
            this.activity = activity;
        }


        @Override
        protected Object process(Bundle bundle) {
            // An OutOfMemoryError while decoding is caught so the task still delivers; roleBitmap
            // then keeps its earlier value, null on first load.
            try {
                activity.loadRoleBitmap();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
            // Always reports true, so deliverResult does not depend on whether loading worked.
            return true;
        }

        @Override
        protected void deliverResult(Object result) {
            if (!activity.isFinishing())
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets whatever roleBitmap holds, so a failed load shows no image rather
                        // than stopping the activity.
                        if (activity.roleImageView != null) {
                            activity.roleImageView.setImageBitmap(activity.roleBitmap);
                        }
                    }
                });
        }


        final CollaberRolesInfoActivity activity;
    }
}
