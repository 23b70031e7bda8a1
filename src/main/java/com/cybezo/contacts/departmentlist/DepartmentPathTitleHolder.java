/*
 * Renders a department's ancestry as a horizontal breadcrumb bar and sends taps on ancestor crumbs
 * to one listener. The constructor sizes and colours the bar once. showPath then rebuilds the
 * crumbs in place by reusing the content layout's child views. Each ancestor crumb gets a
 * PathItemClickListener that reads itemClickListener when tapped.
 */
package com.cybezo.contacts.departmentlist;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.config.ScreenParams;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.department.Department;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 部门路径
 */
public class DepartmentPathTitleHolder {
    private BaseActivity activity;
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private int ancestorTextColor;
    private int currentTextColor;
    private int arrowResId;
    ContactItemHolder.OnItemClickListener<Department> itemClickListener;

    /**
     * barHeight goes straight into the layout params, so it is in pixels. bgColor and the two text
     * colours are colour values, and arrowRes is a drawable resource id.
     */
    public DepartmentPathTitleHolder(BaseActivity activity, View view, int barHeight, boolean hasDivider, int bgColor, int ancestorTextColor, int currentTextColor, int arrowRes) {
        scrollView = (HorizontalScrollView) view.findViewById(R.id.depart_title_scroll);
        ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
        scrollParams.height = barHeight;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setBackgroundColor(bgColor);
        contentLayout = (LinearLayout) view.findViewById(R.id.depart_title_content);
        this.activity = activity;
        this.ancestorTextColor = ancestorTextColor;
        this.currentTextColor = currentTextColor;
        this.arrowResId = arrowRes;
        view.findViewById(R.id.divider).setVisibility(hasDivider ? View.VISIBLE : View.GONE);
    }

    public HorizontalScrollView getScrollView(){
        return scrollView;
    }

    public void setItemClickListener(ContactItemHolder.OnItemClickListener<Department> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showPath(ArrayList<Department> departmentPath) {
        // A null or empty path hides the whole bar but keeps the old crumbs.
        if (departmentPath == null || departmentPath.size() == 0) {
            scrollView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            int size = departmentPath.size();
            int childCount = contentLayout.getChildCount();
            // Surplus children are removed from the end, so the rest keep their order and can be
            // rebound by index.
            while (childCount > size) {
                contentLayout.removeViewAt(childCount - 1);
                childCount = contentLayout.getChildCount();
            }
            for (int i = 0; i < size; i++) {
                Department department = departmentPath.get(i);
                View child = contentLayout.getChildAt(i);
                // Only missing children are inflated. Each is as wide as its text and centred
                // vertically.
                if (child == null) {
                    child = LayoutInflater.from(activity).inflate(R.layout.department_contact_list_title, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    contentLayout.addView(child, params);
                }
                TextView nameView = (TextView) child.findViewById(R.id.name);
                if (i > 0) {
                    // Ancestor names after the first are capped at three quarters of the screen
                    // width; the first is capped at the full width less 15 dp on each side. On a
                    // 1080-pixel screen at 3 pixels per dp, that gives 810 and 990 pixels.
                    nameView.setMaxWidth(ScreenParams.screenWidth  * 3/4 );
                } else {
                    nameView.setMaxWidth(ScreenParams.screenWidth - SystemHelper.dpToPx(activity,15f) * 2);
                }

                ImageView arrowView = (ImageView) child.findViewById(R.id.arrow);
                arrowView.setImageResource(arrowResId);
                child.setTag(department);
                nameView.setText(department.getName());
                // Every crumb except the last is an ancestor and gets the ancestor colour, an
                // arrow and a click listener; the last shows the current department without an
                // arrow or a listener.
                nameView.setTextColor(i < size -1 ? ancestorTextColor : currentTextColor);
                arrowView.setVisibility(i < size -1 ? View.VISIBLE: View.GONE);
                child.setOnClickListener( i < size -1 ? new PathItemClickListener(this, department, i) : null);
            }
            // Scrolls to the right end of the content as last measured, where the current
            // department sits.
            scrollView.scrollTo(contentLayout.getMeasuredWidth(), 0);
        }
    }
}
