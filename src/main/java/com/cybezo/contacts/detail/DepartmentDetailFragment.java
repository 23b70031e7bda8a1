/*
 * Shows a summary card for one department, taken from the arguments in onCreate. onCreateView sets
 * a default icon and the name, with a not-accepted suffix when has_accept is false. It then builds
 * a description from the member count, an optional include-me note, and the department's path
 * relative to the viewer's root department. Tapping the content opens the department list for that
 * department.
 */
package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.zsyp.R;

public class DepartmentDetailFragment extends BaseFragment {

    Department department;
    /**
     * Both flags stay null when their argument key is missing; the view code treats null as "not
     * contained" and "accepted".
     */
    private Boolean containMe;
    private Boolean hasAccepted;

    @Override
    protected String getPageName() {
        return DepartmentDetailFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are read without a null check, so this fragment must be created with a
        // bundle holding "department_info".
        department = (Department) args.getSerializable("department_info");
        if (args.containsKey("contain_me"))
            containMe = args.getBoolean("contain_me");
        if (args.containsKey("has_accept"))
            hasAccepted = args.getBoolean("has_accept");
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
                CybezoRedirector.startDepartmentList(baseActivity, department.getId(), false);
            }
        });
        iconView.setImageResource(R.drawable.default_department);
        // The suffix appears only when has_accept was explicitly false.
        if(hasAccepted!=null&&!hasAccepted){
            nameView.setTextWithSuffix(department.getName(),"...",new SuffixTextView.Suffix(baseActivity.getString(R.string.not_accepted_with_bracket),baseActivity.getResources().getColor(R.color.text_desc)));
        }else{
            nameView.setTextWithSuffix(department.getName(),"...");
        }
        // Stays empty when the department has no path array, which drops the belongs-to part of
        // the description.
        String path = "";
        String[] pathArray = department.getPathArray();
        if (pathArray != null && pathArray.length > 0) {
            int length = pathArray.length;
            UserInfo userInfo = SettingProvider.getContact(baseActivity);
            // Stays empty when there is no user info or root department, so it will not match a
            // real root name.
            String userRootDepartmentName = "";
            if (userInfo != null && userInfo.getRoot_department() != null)
                userRootDepartmentName = userInfo.getRoot_department().getName();
            String departmentRootName = pathArray[0];
            // Inside the viewer's own root: a single-element path gives an empty path, and a
            // two-element path such as {"Root", "Sales"} gives "Root". Longer paths, and paths
            // under another root, use getPathByCondition with "-".
            if (userRootDepartmentName != null && departmentRootName != null && userRootDepartmentName.equals(departmentRootName))
                if (length == 1) path = "";
                else if (length == 2) path = pathArray[0];
                else
                    path = department.getPathByCondition(userRootDepartmentName, false, false, "-");
            else path = department.getPathByCondition(userRootDepartmentName, false, false, "-");
        }
        // Joins the member count, the include-me note (only when contain_me is true) and the
        // belongs-to text (only for a non-empty path), with no separators added.
        desc.setText(String.format(
                "%s%s%s",
                baseActivity.getString(R.string.member_by_count,
                        department.getUser_count()),containMe!=null&&containMe?getString(R.string.include_me_with_bracket):"",TextUtils.isEmpty(path)?"":
                        baseActivity.getString(R.string.department_belong,
                                path)));

        return view;
    }
}
