/*
 * Lets the user pick internal contacts, groups and departments in an embedded AddMemberFragment,
 * choose one collaborator role and add a comment of up to 140 characters, then sends a single
 * invite request for the current item. submitInvite copies the fragment's selection into
 * selectedUsers, opens a loading box and starts a SendInsideCollaberInvite task. That task's
 * process step calls buildCollaberList, which gives every selected entry the role held in
 * collaberRole, and sends the list over the network. deliverResult then either shows a success
 * state and finishes, or builds a partial-failure message in showSendResult. A role picked on the
 * roles screen comes back through onActivityResult and updates both collaberRole and roleText.
 */
package com.cybezo.collab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.model.Collaber;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes.FolderInsideCollaberBundle;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class InviterInsideCollaberActivity extends BaseCollabActivity {
    /**
     * The background task reads this field's text when it sends, so the comment is whatever the
     * field holds at that moment.
     */
    EditText commentInput;

    /**
     * Filled by submitInvite just before the task starts; buildCollaberList relies on submitInvite
     * having rejected a null or empty selection.
     */
    private ArrayList<User> selectedUsers = null;

    private TextView roleText;
    AddMemberFragment addMemberFragment;

    /**
     * Builds the member picker, wires its two callbacks and places it in the lin_addMember
     * container; onCreate calls it after setContentView, so that container exists.
     */
    private void initAddMemberFragment() {
        addMemberFragment = new AddMemberFragment();
        addMemberFragment.setOnContactsClickedListener(new OnContactsClickedListener() {
            @Override
            public void onContactClicked(User user) {
                // A tapped entry opens a screen that matches its concrete type: a contact's detail
                // page, a department's list (passing false as given) or a group's member list. Any
                // other User type does nothing.
                if(user instanceof Contact) {
                    CybezoRedirector.openUserDetail(InviterInsideCollaberActivity.this, user);
                } else if(user instanceof Department) {
                    CybezoRedirector.startDepartmentList(InviterInsideCollaberActivity.this, user.getId(), false);
                } else if(user instanceof Group){
                    CybezoRedirector.startGroupMemberList(InviterInsideCollaberActivity.this, (Group)user);
                }
            }
        });

        addMemberFragment.setOnAddMemberClickedListener(new OnAddMemberClickedListener() {
            @Override
            public void onAddMembers(ArrayList<Contact> inFolderUsers, ArrayList<User> willAddUsers) {
                // Nothing happens until collabInfo is loaded. Each existing Collaber adds exactly
                // one id, taken from its department, group or user in that order of checks, so the
                // add screen can tell who already collaborates.
                if (collabInfo != null) {
                    ArrayList<Long> existUserIds = new ArrayList<Long>();
                    for (Collaber user : collabInfo.collab_users_info) {
                        if (user.isDepartment()) {
                            existUserIds.add(user.department.getId());
                        } else if(user.isGroup()) {
                            existUserIds.add(user.group.getId());
                        } else {
                            existUserIds.add(user.user.getId());
                        }
                    }
                    // The add screen is started from the fragment, so its result returns to the
                    // fragment, together with the fragment's current contacts, groups and
                    // departments.
                    CybezoRedirector.startAddCollaber(addMemberFragment, addMemberFragment.getContacts(), addMemberFragment.getGroups(), addMemberFragment.getDepartments(), existUserIds);
                }
            }
        });

        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lin_addMember, addMemberFragment)
                .commit();
    }


    /**
     * Background task that sends the invites; inviteCount keeps the number sent so that a partial
     * failure can report how many failed.
     */
    class SendInsideCollaberInvite extends BaseProcessable {

        final InviterInsideCollaberActivity activity;
        int inviteCount = 0;

        SendInsideCollaberInvite(InviterInsideCollaberActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle data) {
            ArrayList<Collaber> inviters = activity.buildCollaberList();
            inviteCount = inviters.size();
            // The same collaber list is joined twice, with the flag false and then true, giving
            // the two string arguments the invite call takes.
            return NetworkManager.initInstance(activity).inviteCollaborators(activity.item.getId(), activity.joinInviterStrings(inviters,false),activity.joinInviterStrings(inviters,true),
                    commentInput.getText().toString(), activity);
        }

        @Override
        protected void deliverResult(final Object result) {
            // A null or wrong-typed result returns without touching the UI; the loading box opened
            // in submitInvite stays up, and handleException is the only path shown that reacts
            // to a failed call.
            if (result == null || !(result instanceof FolderInsideCollaberBundle)) {
                return;
            }

            // The dialogs and the finishing step touch the UI, so they are posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FolderInsideCollaberBundle bundle = (FolderInsideCollaberBundle) result;
                    if (bundle.success) {
                        // The success text uses the count the server reports, not the local count,
                        // and the activity finishes only after the success box is dismissed.
                        MessageBoxFactory.showSuccessState(getString(R.string.has_send_collab_by_num, bundle.invited_successed_count), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                            @Override
                            public void onDismissed() {
                                activity.finishWithResult();
                            }
                        });
                    } else {
                        activity.showSendResult(bundle, inviteCount);
                    }
                }
            });
        }
    }

    /**
     * failedCount is the number sent minus the number the server accepted; for example, 5 sent and
     * 3 accepted gives 2. The names in accepted_collaborated_list are joined with "、", so [A, B,
     * C] becomes "A、B、C", then wrapped by the bracket string and appended to the message. A null
     * or empty list appends nothing.
     */
    protected void showSendResult(FolderInsideCollaberBundle bundle, int inviteCount) {
        int failedCount = inviteCount - bundle.invited_successed_count;
        StringBuilder failedInfo = new StringBuilder();
        if (bundle.accepted_collaborated_list != null && bundle.accepted_collaborated_list.size() > 0) {
            int size = bundle.accepted_collaborated_list.size();
            failedInfo.append(bundle.accepted_collaborated_list.get(0));
            for (int i = 1; i < size; i++) {
                failedInfo.append("、").append(bundle.accepted_collaborated_list.get(i));
            }
        }

        String failedOutput = failedInfo.length() > 0 ? getString(R.string.bracket, failedInfo.toString()) : "";
        String alertMessage = getString(R.string.has_send_collab_when_error, inviteCount, failedCount) + failedOutput;
        // The loading box is closed before the info box opens, and pressing OK finishes with a
        // result.
        MessageBoxFactory.dismissProgressDialog();
        MessageBoxFactory.createInfoBoxWithListener(getString(R.string.tips), getString(R.string.ok),alertMessage,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        }).show(getSupportFragmentManager(), "SendResult");
    }

    @Override
    public boolean handleException(NetworkException ex) {
        if (ex != null) {
            switch (ex.getExceptionType()) {
                case failed_to_process_request:
                    showToast(getString(R.string.exception_invalid_contact), ToastType.error);
                    if (addMemberFragment != null) {
                        addMemberFragment.clearMembers();
                    }
                    break;
                default:
                    return super.handleException(ex);
            }
        }
        return true;
    }

    @Override
    public boolean isCustomToolbar() {
        // The toolbar's send button takes the same submitInvite path as the keyboard's send
        // action.
        ActionBarHelperNew.setTitleWithButton(this,getString(R.string.invite_insidemember),getString(R.string.send),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send
                submitInvite();
            }
        });
        return true;
    }

    protected void submitInvite() {
        //get selected
        selectedUsers = addMemberFragment.getAllSelectedMembers();
        if (selectedUsers == null || selectedUsers.size() == 0) {
            MessageBoxFactory.showInfoToast(this, getString(R.string.select_at_least_one));
            return;
        }
        // A progress box that is already showing means a send is running, so a second tap starts
        // no second request.
        if(!MessageBoxFactory.isProgressShowing()) {
            //send
            MessageBoxFactory.showLoading(this,getString(R.string.has_send_collab_by_num,selectedUsers.size()));
            //load in background.
            TaskBuilder.getInstance().startTask(new SendInsideCollaberInvite(this));
        }
    }

    /**
     * Every selected entry gets the role name read once at the start, so all invites in one send
     * share a single role.
     */
    protected ArrayList<Collaber> buildCollaberList() {
        //get role
        CollaberRole replyRole = collaberRole;
        ArrayList<Collaber> addCollabers = new ArrayList<Collaber>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            Collaber target = new Collaber(selectedUsers.get(i), replyRole.name());
            addCollabers.add(target);
        }
        return addCollabers;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            // Request code 16 returns the chosen role as an enum constant name under
            // "collaber_roles"; valueOf throws if the name is not a CollaberRole constant.
            if(requestCode==16){
                collaberRole=CollaberRole.valueOf(data.getStringExtra("collaber_roles"));
                if(roleText!=null){
                    roleText.setText(FileIconUtils.getCollaberRoleName(this, collaberRole));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_inside_collaber);
        initAddMemberFragment();
        findViewById(R.id.lin_collaberrole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collabInfo is dereferenced here; the roles screen receives the current role and
                // the signed-in user's own collaber entry.
                CybezoRedirector.startCollaberRoles(InviterInsideCollaberActivity.this, collaberRole,collabInfo.getCurrentUserCollaber(InviterInsideCollaberActivity.this));
            }
        });
        roleText=(TextView)this.findViewById(R.id.collaber_role);
        roleText.setText(FileIconUtils.getCollaberRoleName(this, collaberRole));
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
        // The same 140 is used for the length cap, its warning text and the hint, so changing the
        // limit means changing all three.
        CybezoTextUtils.limitLength(commentInput,140,getString(R.string.words_limited,String.valueOf(140)));
        commentInput.setHint(getString(R.string.words_most_num,String.valueOf(140)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The role is stored by name under "collaber_roles", the same key the roles screen uses
        // for its result.
        outState.putSerializable("collaber_roles",collaberRole.name());
        super.onSaveInstanceState(outState);
    }
}
