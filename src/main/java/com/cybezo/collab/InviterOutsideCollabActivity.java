/*
 * Invites one outside person by email to collaborate on the current item with the chosen role and
 * a comment of up to 140 characters. submitInvite rejects an empty email or the signed-in user's
 * own login, then starts a SendOutSideCollaberInvite task behind a loading box. The task sends the
 * email, role name and comment; deliverResult stores the returned FolderCollaberBundle in
 * collabInfo, saves item, and chooses an error toast or a success state from the bundle. Personal
 * users see different titles and messages, and running out of external collaboration quota is
 * shown as an info box.
 */
package com.cybezo.collab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.model.DataTypes.FolderCollaberBundle;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

public class InviterOutsideCollabActivity extends BaseCollabActivity {
    /**
     * Holds the quota info box, so repeated quota errors do not stack several boxes.
     */
    protected BaseMessageBox loadingBox;
    EditText emailInput;
    EditText commentInput;
    private TextView roleText;
    /**
     * Set by the task from the trimmed email field, then read in deliverResult to decide whether
     * the invitee is an internal worker.
     */
    String inviteEmail;

    @Override
    public boolean handleException(final NetworkException ex) {
        // Only the used-up external quota is handled here. It is shown on the UI thread and
        // returns true to mark the error as handled; every other type goes to the base class.
        if(ex.getExceptionType()==NetExcep.enterprise_external_collab_used_up){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingBox==null||!loadingBox.isVisible()) {
                        loadingBox = MessageBoxFactory.createInfoBox(getString(R.string.tips), getString(R.string.ok), ex.getMessage());
                        loadingBox.show(getSupportFragmentManager(),"collabusedup");
                    }
                }
            });
            return true;
        }else {
            return super.handleException(ex);
        }
    }

    @Override
    public boolean isCustomToolbar() {
        // Personal users get the collaborator-member title and everyone else the outside-member
        // title; both send the invite through submitInvite.
        ActionBarHelperNew.setTitleWithButton(this,SettingProvider.getContact(this).isPersonal_user()?getString(R.string.invite_collabermember):getString(R.string.invite_Outsidemember),getString(R.string.send),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvite();
            }
        });
        return true;
    }

    protected void submitInvite() {
        // Trimming keeps a blank entry out. The self check compares the trimmed text to the login
        // with exact, case-sensitive equals.
        String email=emailInput.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            MessageBoxFactory.showInfoToast(this, getString(R.string.please_enter_email));
            return;
        }
        if(email.equals(SettingProvider.getContact(this).getLogin())){
            MessageBoxFactory.showInfoToast(this,SettingProvider.getContact(this).isPersonal_user()?getString(R.string.collab_cant_invite_self):getString(R.string.collab_outside_cant_invite_self));
            return;
        }
        // If a progress box is already showing, a send is running and this tap is ignored.
        if(!MessageBoxFactory.isProgressShowing()) {
            //send
            MessageBoxFactory.showLoading(this,getString(R.string.sending));
            //load in background.
            TaskBuilder.getInstance().startTask(new SendOutSideCollaberInvite(this));
        }
    }

    /**
     * Returns the class's toString, such as "class
     * com.cybezo.collab.InviterOutsideCollabActivity"; deliverResult compares it against class
     * strings to pick a success branch.
     */
    public String getActivityTag(){
        return InviterOutsideCollabActivity.class.toString();
    }

    class SendOutSideCollaberInvite extends BaseProcessable {
        final InviterOutsideCollabActivity activity;

        SendOutSideCollaberInvite(InviterOutsideCollabActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle data) {
            // The email is read again from the field at send time and stored in inviteEmail for
            // deliverResult.
            inviteEmail = emailInput.getText().toString().trim();
            return NetworkManager.initInstance(activity).inviteExternalUserByEmail(item.getId(), activity.inviteEmail, activity.collaberRole.name(),
                    commentInput.getText().toString(), activity);
        }

        @Override
        protected void deliverResult(final Object result) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On a null or unexpected result, only the progress box is closed and the
                    // screen stays open for another try.
                    if (result == null || !(result instanceof FolderCollaberBundle)) {
                        MessageBoxFactory.dismissProgressDialog();
                        return;
                    }
                    // The response replaces collabInfo, so the roles screen later receives fresh
                    // collaborator data, and the item is saved locally.
                    collabInfo=(FolderCollaberBundle)result;
                    LibraryService.getInstance(activity).saveItem(item);
                    // The checks run in this order: already an inside collaborator, then already
                    // an outside collaborator (both judged by the owner's enterprise id), and only
                    // then success.
                    if(collabInfo.hasExistInInsideCollaber(collaberOwner.user.getEnterprise_id())){
                        showToast(getString(R.string.collab_email_is_worker_and_in_collab), ToastType.error);
                    }else if(collabInfo.hasExistInOutsideCollaber(collaberOwner.user.getEnterprise_id())){
                        showToast(SettingProvider.getContact(InviterOutsideCollabActivity.this).isPersonal_user()?getString(R.string.email_has_in_collab):getString(R.string.email_has_in_collab_outside), ToastType.error);
                    }else {
                        if(getActivityTag().equals(InviterOutsideCollabActivity.class.toString())) {
                            // When the email belongs to a worker of the owner's enterprise, the
                            // success text says so and the activity finishes through
                            // finishWithCollabResult instead of finishWithResult.
                            if (collabInfo.isInsideCollaber(inviteEmail, collaberOwner)) {
                                MessageBoxFactory.showSuccessState(getString(R.string.collab_email_is_worker_and_in_collab_company), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                    @Override
                                    public void onDismissed() {
                                        activity.finishWithCollabResult();
                                    }
                                });
                            } else {
                                MessageBoxFactory.showSuccessState(getString(R.string.invite_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                    @Override
                                    public void onDismissed() {
                                        activity.finishWithResult();
                                    }
                                });
                            }
                        }else if(getActivityTag().equals(InviterInsideCollaberActivity.class.toString())){
                            MessageBoxFactory.showSuccessState(getString(R.string.invite_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {
                                    activity.finishWithResult();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 returns the chosen role name under "collaber_roles"; the label is
        // refreshed only if roleText has been set.
        if(requestCode== 16&&resultCode== Activity.RESULT_OK){
            collaberRole=CollaberRole.valueOf(data.getStringExtra("collaber_roles"));
            if(roleText!=null){
                roleText.setText(FileIconUtils.getCollaberRoleName(this, collaberRole));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden from the email field before leaving, so it does not stay on
        // screen after the activity closes.
        SystemHelper.hideSoftInput(emailInput);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_outside_collaber);
        ((TextView) findViewById(R.id.tv_desc_invite_outside_collab)).setText(getString(R.string.desc_invite_outside_collab));
        emailInput=(EditText)findViewById(R.id.email_addr);
        commentInput = (EditText) findViewById(R.id.comment_value);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitInvite();
                    return true;
                }
                return false;
            }
        });
        // The 140-character cap, its warning and the hint share one number, so changing the limit
        // means changing all three.
        CybezoTextUtils.limitLength(commentInput, 140, getString(R.string.words_limited, String.valueOf(140)));
        commentInput.setHint(getString(R.string.words_most_num, String.valueOf(140)));
        roleText=(TextView)this.findViewById(R.id.collaber_role);
        roleText.setText(FileIconUtils.getCollaberRoleName(this, collaberRole));
        this.findViewById(R.id.lin_collaberrole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The roles screen receives the current role, the user's own collaber entry from
                // collabInfo, and true as given; collabInfo must be non-null when the row is
                // tapped.
                CybezoRedirector.startCollaberRolesOutside(InviterOutsideCollabActivity.this, collaberRole, collabInfo.getCurrentUserCollaber(InviterOutsideCollabActivity.this),true);
            }
        });
    }
}
