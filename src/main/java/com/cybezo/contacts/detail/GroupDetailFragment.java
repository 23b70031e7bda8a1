/*
 * Turns the fragment arguments into a one-row group card: the group under "groupinfo", the
 * optional flags "contain_me" and "has_accept", and a "from" tag. onCreate reads them once.
 * onCreateView draws the default group icon, the name, and a member-count line. Tapping the
 * content area opens the group's member list with the same from tag.
 */
package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Group;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.zsyp.R;

/**
 * Shows one group with its member count and membership markers; a tap opens its member list.
 */
public class GroupDetailFragment extends BaseFragment {

    Group group;
    /**
     * Boxed Booleans, so a missing key stays null; null counts as not containing me and as
     * accepted.
     */
    private Boolean containMe;
    private Boolean hasAccepted;
    /**
     * Passed unchanged to the member list and may be null.
     */
    private String from;

    @Override
    protected String getPageName() {
        return GroupDetailFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required and must carry groupinfo.
        Bundle args = getArguments();
        group = (Group) args.getSerializable("groupinfo");
        if (args.containsKey("contain_me"))
            containMe = args.getBoolean("contain_me");
        if (args.containsKey("has_accept"))
            hasAccepted = args.getBoolean("has_accept");
        from = args.getString("from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_detail, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
        SuffixTextView nameView = (SuffixTextView) view.findViewById(R.id.name);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.startGroupMemberListFrom(baseActivity, group, from);
            }
        });
        iconView.setImageResource(R.drawable.default_group);
        // The not-accepted suffix appears only when has_accept was explicitly false; a missing key
        // shows the plain name.
        if (hasAccepted != null && !hasAccepted) {
            nameView.setTextWithSuffix(group.getName(), "...", new SuffixTextView.Suffix(baseActivity.getString(R.string.not_accepted_with_bracket), baseActivity.getResources().getColor(R.color.text_desc)));
        } else {
            nameView.setTextWithSuffix(group.getName(), "...");
        }
        // For example, with 12 users the member_by_count text for 12 is shown, followed by the
        // include-me text only when containMe is true.
        desc.setText(baseActivity.getString(R.string.member_by_count, group.getUser_count())
                + (containMe != null && containMe ? getString(R.string.include_me_with_bracket) : ""));
        return view;
    }
}
