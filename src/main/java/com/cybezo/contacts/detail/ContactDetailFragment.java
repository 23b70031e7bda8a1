/*
 * Shows one contact's detail page and lets the viewer star or unstar that contact as a frequently
 * used user. onCreateView reads a serialized Contact from the "contact" argument. Enterprise users
 * with a network connection first see the locally stored UserDetail, and a background task then
 * replaces it with a fresh copy from the network; otherwise only the passed contact is shown.
 * ContactDetailHolder fills the views. The mark and unmark tasks change the shared userDetail
 * field, cache it and refresh the star. A DataLoadedListener set before onCreateView hears each
 * load, update or cache miss.
 */
package com.cybezo.contacts.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.common.UserGuide;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.OnLoadingDialogDismissedListener;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.orm.service.ContactService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.HeightBasedChildListView;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ties the detail views to a contact and keeps the loaded UserDetail that the mark tasks and the
 * holder both read and change.
 */
public class ContactDetailFragment extends BaseFragment {
    /**
     * Created in onCreateView, so it is null until the view exists; the task callbacks reach it
     * inside runOnUiThread.
     */
    ContactDetailHolder holder;
    /**
     * Optional and checked for null at each call, so it must be set before onCreateView to receive
     * the first load callbacks.
     */
    ContactDetailFragment.DataLoadedListener dataLoadedListener;
    /**
     * Set from the local store in onCreateView or from the network in loadContactDetail, and bound
     * right after in both places. The star's click listener is only attached when a UserDetail is
     * bound, so the mark tasks expect this field to be set.
     */
    UserDetail userDetail;
    /**
     * Filled lazily by getCurrentUserInfo; read it through that method rather than directly.
     */
    private UserInfo userInfo;

    /**
     * Called by the star's click listener with the opposite of the current flag, so true adds the
     * bookmark and false removes it.
     */
    private void markUser(boolean mark) {
        BaseProcessable task;
        if (mark) {
            task = new MarkUserTask();
        } else {
            task = new UnMarkUserTask();
        }
        TaskBuilder.getInstance().startTask(task);
    }

    /**
     * Does nothing once the activity is gone or finishing, since a dialog cannot be shown on it.
     * The listener closes the progress dialog when the message box is dismissed.
     */
    private void showMarkDialog(boolean mark, String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            OnLoadingDialogDismissedListener listener = new OnLoadingDialogDismissedListener() {
                @Override
                public void onDismissed() {
                    MessageBoxFactory.dismissProgressDialog();
                }
            };
            if (mark)
                MessageBoxFactory.showSuccessLoading(this.getActivity(), message, listener);
            else
                MessageBoxFactory.showFaultLoading(this.getActivity(), message, listener);
        }
    }

    /**
     * A null result from SettingProvider is not stored, so the next call asks SettingProvider
     * again.
     */
    final UserInfo getCurrentUserInfo() {
        if (userInfo != null) return userInfo;
        userInfo = SettingProvider.getContact(this.baseActivity);
        return userInfo;
    }

    /**
     * Background task that bookmarks the shown user on the server and then marks the local copy.
     */
    class MarkUserTask extends BaseProcessable {

        protected DataTypes.SimpleResponse requestMark(Bundle args) {
            // The fragment is passed as the error handler, so a failure such as the bookmark limit
            // reaches handleException instead of this task.
            return NetworkManager.initInstance(baseActivity).addBookmarkUser(userDetail.getId(), ContactDetailFragment.this);
        }

        @SuppressWarnings("Duplicates")
        protected void onMarkResponse(DataTypes.SimpleResponse response) {
            // Only a successful response changes anything; on failure or null the flag, cache and
            // star stay as they were.
            if (response != null && response.success) {
                // The flag is set before cacheContact so the stored copy matches the server state.
                userDetail.setIs_frequently_used_user(true);
                cacheContact(userDetail);
                if (dataLoadedListener != null)
                    dataLoadedListener.onDataUpdated();
                // Only the star and the dialog are posted to the UI thread; the flag, the cache
                // and the listener are updated directly in this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.updateMarkStar(userDetail);
                        showMarkDialog(true, baseActivity.getString(R.string.has_added_to_may_marked));
                    }
                });
            }
        }

        @Override
        protected Object process(Bundle args) {
            return requestMark(args);
        }

        @Override
        protected void deliverResult(Object result) {
            onMarkResponse((DataTypes.SimpleResponse) result);
        }
    }

    /**
     * Mirror of MarkUserTask that removes the bookmark and clears the local flag.
     */
    class UnMarkUserTask extends BaseProcessable {

        protected DataTypes.SimpleResponse requestUnmark(Bundle args) {
            // Errors go to the fragment's handleException, as in MarkUserTask.
            return NetworkManager.initInstance(baseActivity).removeBookmarkUser(userDetail.getId(), ContactDetailFragment.this);
        }

        @SuppressWarnings("Duplicates")
        protected void onUnMarkResponse(DataTypes.SimpleResponse response) {
            // Failure or a null response leaves the star marked.
            if (response != null && response.success) {
                // The flag is cleared before caching so the stored contact no longer shows as
                // frequently used.
                userDetail.setIs_frequently_used_user(false);
                cacheContact(userDetail);
                if (dataLoadedListener != null)
                    dataLoadedListener.onDataUpdated();
                // The star is redrawn from the changed userDetail, which also resets its click
                // listener to mark again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.updateMarkStar(userDetail);
                        showMarkDialog(true, baseActivity.getString(R.string.cancel_mark_success));
                    }
                });
            }
        }

        @Override
        protected Object process(Bundle args) {
            return requestUnmark(args);
        }

        @Override
        protected void deliverResult(Object result) {
            onUnMarkResponse((DataTypes.SimpleResponse) result);
        }
    }

    /**
     * Fetches the full user detail on a task thread and applies the result inside runOnUiThread.
     */
    private void loadContactDetail(final Contact contact) {
        // Anonymous task: process runs the network fetch, and deliverResult hands the outcome to
        // the UI thread.
        final BaseProcessable task = new BaseProcessable() {

            @Override
            protected Object process(Bundle bundle) {
                return fetchUserDetail(contact);
            }

            @Override
            protected void deliverResult(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a UserDetailBundle with success set. Anything else,
                        // including a null result from a failed request, falls back to binding the
                        // plain contact that started the load.
                        if (result != null && result instanceof DataTypes.UserDetailBundle && ((DataTypes.UserDetailBundle) result).success) {
                            userDetail = ((DataTypes.UserDetailBundle) result).user;
                            // The fresh detail is saved to the library store, which onCreateView
                            // reads first next time, and to the contact cache before binding.
                            LibraryService.getInstance(baseActivity).saveUserDetail(userDetail);
                            cacheContact(userDetail);
                            holder.bind(userDetail);
                        } else {
                            holder.bind(contact);
                        }
                        // Called on both success and fallback, so after a cache hit in
                        // onCreateView the listener gets onDataLoaded a second time.
                        if (dataLoadedListener != null)
                            dataLoadedListener.onDataLoaded();
                    }
                });
            }
        };
        // The bundle is empty on purpose: fetchUserDetail reads its folder id from the fragment
        // arguments.
        TaskBuilder.getInstance().startTask(task, new Bundle());
    }

    /**
     * Stores a contact only for enterprise (non-personal) users, and only when it belongs to the
     * viewer's own enterprise. For example, a viewer in enterprise 7 does not cache a contact from
     * enterprise 9.
     */
    final void cacheContact(Contact contact) {
        if (contact != null) {
            UserInfo userInfo = getCurrentUserInfo();
            if (userInfo != null && !userInfo.isPersonal_user() && contact.getEnterprise_id() == userInfo.getEnterprise_id())
                ContactService.getInstance(baseActivity).saveContact(contact);
        }
    }

    /**
     * Runs on the task thread; folderId stays -1 when there are no arguments or no "FolderID" key.
     */
    protected DataTypes.UserDetailBundle fetchUserDetail(Contact contact) {
        long folderId = -1;

        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("FolderID")) {
                folderId = b.getLong("FolderID", -1);
            }
        }
        return NetworkManager.initInstance(baseActivity).getUserDetail(contact.getId(), folderId, this);
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setDataLoadedListener(ContactDetailFragment.DataLoadedListener dataLoadedListener) {
        this.dataLoadedListener = dataLoadedListener;
    }

    /**
     * Returns false for permission and validation errors, so they are dropped silently. The
     * frequently-used limit shows a fault message and also returns false; every other type is
     * passed to the base class.
     */
    @Override
    public boolean handleException(NetworkException e) {
        boolean handled = false;
        if (NetExcep.action_permission_denied.equals(e.getExceptionType()) ||
                NetExcep.action_validation_error.equals(e.getExceptionType())) {
            // permission and validation errors are ignored here
        } else if (NetExcep.cannot_add_more_frequently_used_user.equals(e.getExceptionType())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMarkDialog(false, baseActivity.getString(R.string.cannot_add_more_marked_user));
                }
            });
        } else {
            handled = super.handleException(e);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return "ContactDetail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View view = inflater.inflate(R.layout.contacts_detail, null);
        holder = new ContactDetailHolder(this, baseActivity, view);

        Bundle b = getArguments();
        // Without a "contact" argument nothing is bound and the listener is never told anything.
        if (b != null && b.containsKey("contact")) {
            Contact contact = (Contact) b.getSerializable("contact");
            UserInfo userInfo = getCurrentUserInfo();
            // bind orm data firstly
            if (userInfo != null && !userInfo.isPersonal_user() && contact != null && SystemHelper.isNetworkAvailable(baseActivity)) {
                userDetail = LibraryService.getInstance(baseActivity).getUserDetail(contact.getId());
                // A cache miss reports onDataNotFound, but the network load below still starts and
                // may bind later.
                if (userDetail == null) {
                    if (dataLoadedListener != null)
                        dataLoadedListener.onDataNotFound();
                } else {
                    // The stored detail is updated from the passed contact before binding, so the
                    // first screen reflects the caller's data.
                    userDetail.updateByContact(contact, false);
                    holder.bind(userDetail);
                    if (dataLoadedListener != null)
                        dataLoadedListener.onDataLoaded();
                }
                // Starts in this branch whether or not the cache had an entry.
                loadContactDetail(contact);
            } else {
                holder.bind(contact);
                if (dataLoadedListener != null)
                    dataLoadedListener.onDataLoaded();
            }

        }
        return view;
    }

    /**
     * Looks up the detail views once and fills them from a Contact; any view may be missing from
     * the layout, so most uses check for null.
     */
    class ContactDetailHolder {

        private TextView telView;
        private Context context;
        private ImageView avatarView;
        private TextView nameView;
        private TextView groupView;
        private TextView emailView;
        private ImageView smsButton;
        private ImageView phoneButton;
        private View phoneLayout;
        private ImageView emailButton;
        private View emailLayout;

        private View landlinePhoneLayout;
        private View landlineEmailLayout;
        private View landlineDepartmentLayout;

        private View departmentLayout;
        private HeightBasedChildListView departmentList;
        ImageView markStarView;
        /**
         * Gives access to the fragment's activity, user info, delayed runs and markUser.
         */
        final ContactDetailFragment fragment;

        public ContactDetailHolder(ContactDetailFragment fragment, Context context, View view) {
            this.fragment = fragment;
            this.context = context;
            this.avatarView = (ImageView) view.findViewById(R.id.img_contact);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.groupView = (TextView) view.findViewById(R.id.group);
            this.telView = (TextView) view.findViewById(R.id.tel_number);
            this.emailView = (TextView) view.findViewById(R.id.email_addr);
            this.smsButton = (ImageView) view.findViewById(R.id.sms);
            this.phoneButton = (ImageView) view.findViewById(R.id.img_phone);
            this.phoneLayout = view.findViewById(R.id.lin_phone);
            this.emailButton = (ImageView) view.findViewById(R.id.email);
            this.emailLayout = view.findViewById(R.id.lin_email);
            this.landlinePhoneLayout = view.findViewById(R.id.Landline_phone);
            this.landlineEmailLayout = view.findViewById(R.id.landline_email);
            this.landlineDepartmentLayout = view.findViewById(R.id.landline_department);
            this.departmentLayout = view.findViewById(R.id.lin_department);
            this.departmentList = (HeightBasedChildListView) view.findViewById(R.id.department_list);
            markStarView = (ImageView) view.findViewById(R.id.user_mark_star);
        }

        /**
         * The star shows only when the viewer is not this contact, has the star setting on, is in
         * the same enterprise, and the contact is not deleted; otherwise it is hidden.
         */
        private void updateMarkStar(final UserDetail user) {
            if (markStarView != null) {
                UserInfo userInfo = fragment.getCurrentUserInfo();
                //展示星星按钮的前提
                if (userInfo != null &&
                        userInfo.getId() != user.getId() &&
                        userInfo.isShowContactStar() &&
                        userInfo.getEnterprise_id() == user.getEnterprise_id()
                        && !user.is_deleted()) {
                    // The first-time guide tip is scheduled 200 ms later, and it rechecks the
                    // activity because the page may close in the meantime.
                    if (!UserGuide.isUserMarkStarGuideShown(fragment.baseActivity))
                        fragment.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
                                    return;
                                UserGuide.showMarkUserTips(fragment.baseActivity, markStarView);
                            }
                        }, 200L);
                    markStarView.setVisibility(View.VISIBLE);
                    // The icon follows the current flag. The click captures this user object, so
                    // after an update the task calls this method again to rebind it.
                    markStarView.setImageResource(user.is_frequently_used_user() ? R.drawable.ic_vector_star_marked : R.drawable.ic_vector_star_unmarked);
                    markStarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.markUser(!user.is_frequently_used_user());
                        }
                    });
                } else
                    markStarView.setVisibility(View.GONE);
            }
        }

        /**
         * Accepts a plain Contact or a UserDetail; the department list and the star are filled
         * only for a UserDetail.
         */
        public void bind(final Contact contact) {

            if (nameView != null) {
                // An empty or null name falls back to the login.
                if (TextUtils.isEmpty(contact.getName())) {
                    nameView.setText(contact.getLogin());
                } else {
                    nameView.setText(contact.getName());
                }
                nameView.setVisibility(View.VISIBLE);
            }


            if (groupView != null) {
                groupView.setText("市场部");
            }


            if (emailView != null) {
                String email = contact.getEmail();
                // The login is used only when the email is null and the contact logs in by email;
                // an empty email is hidden, not replaced.
                if (email == null && contact.isLoginByEmail())
                    email = contact.getLogin();
                if (email != null && !"".equals(email)) {
                    emailView.setText(email);
                    emailLayout.setVisibility(View.VISIBLE);
                    landlineEmailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                    landlineEmailLayout.setVisibility(View.GONE);
                }

                // Copied into a final local so the click listener can capture it.
                final String shownEmail = email;
                if (this.emailButton != null)
                    this.emailButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThirdPartyRedirect.composeEmail(fragment.baseActivity, shownEmail);
                        }
                    });

            }

            if (avatarView != null) {
                // The default picture is set first and stays when there is no picture key;
                // otherwise the loader replaces it.
                avatarView.setImageResource(R.drawable.contacts_figure_default);
                if (contact.getProfile_pic_key() != null)
                    ImageLoaderHelper.getInstance(this.fragment.baseActivity).displayAvatar(avatarView, contact.getProfile_pic_key(), contact.getId());
            }

            if (contact.getIs_phone_public()) {}

            // With no phone, both phone rows are hidden and no SMS or call listeners are attached.
            if (TextUtils.isEmpty(contact.getPhone())) {
                phoneLayout.setVisibility(View.GONE);
                landlinePhoneLayout.setVisibility(View.GONE);
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                landlinePhoneLayout.setVisibility(View.VISIBLE);
                if (telView != null) {
                    // A hidden number shows a placeholder text, and the SMS and call buttons are
                    // hidden so only public numbers can be used.
                    telView.setText(contact.getIs_phone_public() ? contact.getPhone() : this.context.getString(R.string.phone_not_public));
                    int visibility = contact.getIs_phone_public() ? View.VISIBLE : View.GONE;
                    smsButton.setVisibility(visibility);
                    phoneButton.setVisibility(visibility);
                }


                if (smsButton != null)
                    smsButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThirdPartyRedirect.sendSms(fragment.baseActivity, contact.getPhone());
                        }
                    });

                if (phoneButton != null)
                    phoneButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThirdPartyRedirect.dialPhone(fragment.baseActivity, contact.getPhone());
                        }
                    });
            }

            if (contact instanceof UserDetail) {
                // Shown only when departments are marked visible and the list is non-null and
                // non-empty.
                int visibility = (((UserDetail) contact).isDepartment_visible() &&
                        ((UserDetail) contact).getDepartments() != null && ((UserDetail) contact).getDepartments().size() > 0) ? View.VISIBLE : View.GONE;

                if (departmentLayout != null) {
                    departmentLayout.setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        int pathCount = ((UserDetail) contact).getDepartments().size();
                        ArrayList<HashMap<String, String>> pathList = new ArrayList<HashMap<String, String>>();
                        // Read only in the visible branch; the root name is passed into every
                        // row's path.
                        String rootDepartmentName = ((UserDetail) contact).getRoot_department().getName();
                        for (int i = 0; i < pathCount; i++) {
                            Department path = ((UserDetail) contact).getDepartments().get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each department becomes one row under the key "path", built with "-"
                            // as the separator; the adapter maps that key to depart_path.
                            map.put("path", path.getPathByCondition(rootDepartmentName, false, true, "-"));
                            pathList.add(map);
                        }

                        SimpleAdapter adapter = new SimpleAdapter(fragment.baseActivity, pathList, R.layout.simple_departmemt_item, new String[]{"path"},
                                new int[]{R.id.depart_path});

                        departmentList.setAdapter(adapter);
                    } else {
                        // When departments are hidden, the landline email row is hidden too.
                        landlineEmailLayout.setVisibility(View.GONE);
                    }
                }

                updateMarkStar((UserDetail) contact);
            } else {
                // A plain Contact has no department or star data, so those views are hidden.
                departmentLayout.setVisibility(View.GONE);
                landlineEmailLayout.setVisibility(View.GONE);
                if (markStarView != null)
                    markStarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks for the first load (onDataLoaded), a cache miss before the network answers
     * (onDataNotFound), and a mark change (onDataUpdated).
     */
    public interface DataLoadedListener {
        public void onDataLoaded();

        public void onDataUpdated();

        public void onDataNotFound();
    }

}
