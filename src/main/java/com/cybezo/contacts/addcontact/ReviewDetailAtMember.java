/*
 * Review-member picker that changes the member title and uses CollabAtMemberSearchableFragment for
 * members, while department and group pages use the base fragments.
 */
package com.cybezo.contacts.addcontact;

import com.cybezo.contacts.addcontact.member.CollabAtMemberSearchableFragment;
import com.cybezo.framework.BaseFragment;
import com.cybezo.zsyp.R;

/**
 * 审核详情添加审核成员
 */
public class ReviewDetailAtMember extends AddContactsActivity {

    @Override
    protected String getTitleForType(String type) {
        String title = getString(R.string.select) + getString(R.string.review_member);
        if (type.equals("containDepartment")) {
            title = getString(R.string.select_department);
        } else if (type.equals("containGroup")) {
            title = getString(R.string.select_group);
        }
        return title;
    }

    /**
     * 创建成员选择器
     */
    @Override
    protected BaseFragment createMemberFragment() {
        // Unlike in CollabFolderAtContact, no arguments are set on this fragment and no member
        // fetch runs before it is created.
        CollabAtMemberSearchableFragment fragment = new CollabAtMemberSearchableFragment();
        fragment.setSearchContentListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }
}
