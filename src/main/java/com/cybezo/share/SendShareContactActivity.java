/*
 * Lets the user pick contacts, groups and departments in an embedded member-picker fragment, type
 * an optional message, and send an existing shared link to them. onCreate reads the item and the
 * shared link from the launching intent's extras, installs the fragment and wires up the message
 * box. The toolbar's send button and the keyboard's send or enter key both call sendShare, which
 * packs recipient ids and the message into a Bundle and starts a background SendShareTask. That
 * task calls the network layer, marks the item as shared in local storage on success, and then
 * shows a success state whose dismissal finishes the activity with RESULT_OK.
 */
package com.cybezo.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 发送分享(给联系人和群组)
 */
public class SendShareContactActivity extends BaseActivity {

    private View contentView;
    AddMemberFragment memberFragment;
    public EditText messageEditText;
    BaseItem item;
    DataTypes.SharedLink sharedLink;

    /**
     * Tapping a chosen entry opens the user's detail page if it is a Contact; anything else is
     * cast to Group and opens that group's member list. When members are added, the mixed list is
     * split into groups and departments, and any other User kind is dropped.
     */
    private void initMemberFragment() {
        memberFragment = new AddMemberFragment();
        memberFragment.setOnContactsClickedListener(new OnContactsClickedListener() {
            @Override
            public void onContactClicked(User m) {
                if (m instanceof Contact) {
                    CybezoRedirector.openUserDetail(SendShareContactActivity.this, m);
                } else {
                    CybezoRedirector.startGroupMemberList(SendShareContactActivity.this, (Group) m);
                }
            }
        });
        memberFragment.setOnAddMemberClickedListener(new OnAddMemberClickedListener() {
            @Override
            public void onAddMembers(ArrayList<Contact> users, ArrayList<User> groups) {
                ArrayList<Group> toGroups = new ArrayList<>();
                ArrayList<Department> departments = new ArrayList<>();
                // A null groups list leaves both toGroups and departments empty.
                if (groups != null) {
                    for (User m : groups) {
                        if (m instanceof Group) {
                            toGroups.add((Group) m);
                        } else if (m instanceof Department) {
                            departments.add((Department) m);
                        }
                    }
                }
                CybezoRedirector.startAddContactsAll(memberFragment, users, toGroups, departments, null);
            }
        });
        // Must run after setContentView, because the lin_addMember container comes from that
        // layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, memberFragment).commit();
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // On a validation error the whole selection is cleared, and base handling still decides
        // the return value.
        if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.action_validation_error)
            if (memberFragment != null)
                memberFragment.clearMembers();
        return super.handleException(exception);
    }

    /**
     * The progress check keeps a second tap from starting another task while one is in flight. The
     * fragment's three lists are read without null checks, so they must be non-null. Example:
     * contacts with ids 5 and 7, a group with id 3, and a department whose group id is 9 give
     * Select_ContactsList [5, 7] and Select_GroupsList [3, 9].
     */
    protected void sendShare() {
        if (!MessageBoxFactory.isProgressShowing()) {
            ArrayList<Contact> members = memberFragment.getContacts();
            ArrayList<Department> departments = memberFragment.getDepartments();
            ArrayList<Group> groups = memberFragment.getGroups();
            // An empty selection only shows a toast and returns before any loading dialog appears.
            if (members.size() <= 0 && departments.size() <= 0 && groups.size() <= 0) {
                MessageBoxFactory.showInfoToast(this, getString(R.string.select_at_least_one_sharer));
                return;
            }
            /* 有待发送的分享目标，开始发送 */
            MessageBoxFactory.showLoading(SendShareContactActivity.this, getString(R.string.sending_share));

            Bundle b = new Bundle();
            ArrayList<Long> idList = new ArrayList<>();
            // 组织联系人id
            if (members.size() > 0) {
                for (User m : members) {
                    idList.add(m.getId());
                }
                // The key is set only when there are contacts, so the task reads null when none
                // are chosen.
                b.putSerializable("Select_ContactsList", idList);
            }

            // 组织群组id
            ArrayList<Long> groupIdList = new ArrayList<>();
            if (groups.size() > 0) {
                for (Group m : groups) {
                    groupIdList.add(m.getId());
                }
            }

            // 组织部门id和群组一起发送（都是分享到群组）
            if (departments != null && departments.size() > 0) {
                for (Department department : departments) {
                    groupIdList.add(department.getGroup_id());
                }
            }

            if (groupIdList.size() > 0) {
                b.putSerializable("Select_GroupsList", groupIdList);
            }
            // An empty string is sent if the message box has not been bound yet.
            b.putString("message_description", messageEditText != null ? messageEditText.getText()
                    .toString() : "");
            TaskBuilder.getInstance().startTask(new SendShareTask(SendShareContactActivity.this), b);
        }
    }

    @Override
    public boolean isCustomToolbar() {
        // Sets up the title and the send button as a side effect; returning true tells the base
        // activity the toolbar is custom.
        ActionBarHelperNew.setTitleWithButton(this, getString(R.string.colleague), getString(R.string.send),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendShare();
                    }
                });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendshare_contact);
        contentView = findViewById(R.id.content);
        // getExtras() must be non-null here. A missing ItemInfo or SharedLink is not detected
        // until the task dereferences it while sending.
        item = (BaseItem) getIntent().getExtras().getSerializable("ItemInfo");
        sharedLink = (DataTypes.SharedLink) getIntent().getExtras().getSerializable("SharedLink");
        initMemberFragment();
        messageEditText = (EditText) findViewById(R.id.et_message);
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft-keyboard actions usually come with a null event, so the null check lets
                // IME_ACTION_SEND through while still catching a hardware enter key.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendShare();
                    return true;
                }
                return false;
            }
        });
        // Caps the message at 140 characters and passes the limit into the warning text.
        CybezoTextUtils.limitLength(messageEditText, 140, getString(R.string.words_limited,
                String.valueOf(140)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemHelper.hideSoftInput(contentView);
    }

    /**
     * 发送分享的task
     */
    class SendShareTask extends BaseProcessable {

        /**
         * Keeps the launching activity so the background work can read its link and item and
         * report back to it.
         */
        final SendShareContactActivity activity;

        SendShareTask(SendShareContactActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle) {
            ArrayList<Long> contactsList = (ArrayList<Long>) bundle
                    .getSerializable("Select_ContactsList");
            ArrayList<Long> groupsList = (ArrayList<Long>) bundle.getSerializable("Select_GroupsList");
            Boolean sent = NetworkManager.initInstance(activity).sendShareLink(activity.sharedLink.id, contactsList, groupsList,
                    bundle.getString("message_description"), activity);
            if (sent) {
                activity.item.setShared(1);
                LibraryService.getInstance(activity).saveItem(activity.item);
            }
            return sent;
        }

        @Override
        protected void deliverResult(final Object value) {
            // Does nothing if the activity is finishing. The dialog work is posted to the UI
            // thread, and only a true result shows the success state, whose dismissal returns
            // RESULT_OK and closes the activity.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Boolean sent = (Boolean) value;
                        if (sent) {
                            MessageBoxFactory.showSuccessState(activity.getString(R.string.share_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {
                                    activity.setResult(RESULT_OK);
                                    activity.finish();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

}
