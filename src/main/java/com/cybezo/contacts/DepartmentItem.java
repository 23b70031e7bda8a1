/*
 * Builds, in code, one row of a department tree. A clickable box holding a checkbox sits on the
 * left, a triangle icon sits to its right, and a name stretches across the remaining width.
 * bindData fills the row: it sets the title with a member-count suffix, indents the row by tree
 * depth, and enables or greys the triangle by sub-department count. setExpanded reads that enabled
 * state, so it only works after bindData. Clicks go to the checkbox box and to the name through
 * the listener setters rather than to the CheckBox itself.
 */
package com.cybezo.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.widget.view.SuffixTextView.Suffix;
import com.cybezo.zsyp.R;

public class DepartmentItem extends RelativeLayout {
    /**
     * Holds the checkbox and takes its clicks. Its left margin carries the depth indent set in
     * bindData.
     */
    private LinearLayout checkboxLayout;
    private CheckBox checkBox;
    private SuffixTextView nameView;
    private ImageView thumb;

    public DepartmentItem(Context context) {
        this(context, null);
    }

    public DepartmentItem(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DepartmentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected void initViews() {
        Context context = getContext();
        getContext().getResources();
        // The 38dp row height is used as the height of the checkbox column.
        int itemHeight = SystemHelper.dpToPx(context, 38.0F);
        checkboxLayout = new LinearLayout(context);
        checkboxLayout.setId(R.id.group_checkbox_layout);
        checkboxLayout.setGravity(Gravity.CENTER);
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The checkbox column is 26dp wide, the same step bindData uses per level of indent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SystemHelper.dpToPx(context, 26.0F), itemHeight);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        checkboxLayout.setClickable(true);
        addView(checkboxLayout, params);

        checkBox = new CheckBox(context, null, R.style.Item_CheckBox_Style);
        checkBox.setButtonDrawable(R.drawable.checkbox_circle_selector);
        checkBox.setId(R.id.group_check);
        checkboxLayout.addView(checkBox);

        thumb = new ImageView(context, null, R.style.Thumber_Icon_Little);
        thumb.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 34dp square with 13dp padding on every side leaves an 8dp area for the triangle
        // drawable.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SystemHelper.dpToPx(context, 34.0F), SystemHelper.dpToPx(context, 34.0F));
        layoutParams.addRule(RIGHT_OF, R.id.group_checkbox_layout);
        layoutParams.addRule(CENTER_VERTICAL);
        thumb.setLayoutParams(layoutParams);
        thumb.setId(R.id.group_thumb);
        addView(thumb);
        thumb.setImageResource(R.drawable.ic_triangle);
        // A rotation of -90 is the collapsed pose, the same one setExpanded(false) restores.
        thumb.setRotation(-90);

        thumb.setPadding(SystemHelper.dpToPx(context, 13.0F), SystemHelper.dpToPx(context, 13.0F), SystemHelper.dpToPx(context, 13.0F), SystemHelper.dpToPx(context, 13.0F));
        //textview params
        nameView = new SuffixTextView(context, null, R.style.Large_Name_FillWidth);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setSingleLine(true);
        nameView.setTextColor(getResources().getColorStateList(R.color.color_departname_selecter));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Anchoring to both the parent's right edge and the thumb's right side makes the name fill
        // the space between them, and long names are cut off at the end.
        textParams.addRule(ALIGN_PARENT_RIGHT);
        textParams.addRule(CENTER_VERTICAL);
        textParams.addRule(RIGHT_OF, R.id.group_thumb);

        nameView.setId(R.id.group_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(nameView, textParams);
    }


    public void bindData(String title, int contactCount, int subDepartmentCount, int degree) {
        Context context = getContext();
        // Shows the title, with "..." used when it must be shortened, followed by a grey suffix.
        // The suffix is the bracket strings around the member-count string formatted with
        // contactCount.
        nameView.setTextWithSuffix(title, "...",
                new Suffix(
                        context.getString(R.string.bracket_start)
                                + context.getString(R.string.member_by_count, contactCount)
                                + context.getString(R.string.bracket_end), getResources().getColor(R.color.text_contact_grey)));
        // Clears any click handling on the name. setOnGroupNameClickedListener must therefore be
        // called after bindData for the name to respond.
        nameView.setClickable(false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkboxLayout.getLayoutParams();
        // The margin is set in both branches because rows can be reused, and a stale indent must
        // not carry over.
        if (degree != 0) {
            // Indent grows by 26dp per degree, e.g. degree 2 gives a 52dp left margin. A degree of
            // zero resets the margin, so a recycled view drops its previous indent.
            params.leftMargin = SystemHelper.dpToPx(context, 26.0F) * degree;
            checkboxLayout.setLayoutParams(params);
        } else {
            params.leftMargin = 0;
            checkboxLayout.setLayoutParams(params);
        }

        LayoutParams textParams = (LayoutParams) nameView.getLayoutParams();
        // The thumb is disabled and grey when there are no sub-departments. That enabled flag is
        // what setExpanded checks.
        thumb.setVisibility(VISIBLE);
        if (subDepartmentCount == 0) {
            thumb.setEnabled(false);
            thumb.setImageResource(R.drawable.ic_triangle_grey);
            // Both branches give the name a zero left margin; only the icon and enabled state
            // differ.
            textParams.leftMargin = SystemHelper.dpToPx(context, 0.0F);
        } else {
            thumb.setEnabled(true);
            thumb.setImageResource(R.drawable.ic_triangle);
            textParams.leftMargin = SystemHelper.dpToPx(context, 0.0F);
        }
        nameView.setLayoutParams(textParams);
    }

    /**
     * Rotates the triangle to 0 only when expanded and the thumb is enabled. A department without
     * sub-departments therefore always stays at -90, even if asked to expand.
     */
    public void setExpanded(boolean isExpaned) {
        if (thumb != null) {
            if (isExpaned && thumb.isEnabled()) {
                thumb.setRotation(0);
            } else {
                thumb.setRotation(-90);
            }
        }
    }


    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setCheckBoxClickedListener(OnClickListener listener) {
        // This makes the box clickable again. Call setCheckboxEnable(false) after this to keep a
        // disabled row from taking clicks.
        checkboxLayout.setClickable(true);
        checkboxLayout.setOnClickListener(listener);
    }

    /**
     * Disabling dims the checkbox to 30% opacity and stops the box from taking clicks. The checked
     * state is left unchanged.
     */
    public void setCheckboxEnable(boolean enable) {
        if (enable) {
            checkBox.setAlpha(1);
            checkboxLayout.setClickable(true);
        } else {
            checkBox.setAlpha(0.3f);
            checkboxLayout.setClickable(false);
        }
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setOnGroupNameClickedListener(OnClickListener onGroupNameClickedListener) {
        // Makes the name clickable. bindData turns this off, so the order of calls matters.
        nameView.setClickable(true);
        nameView.setOnClickListener(onGroupNameClickedListener);
    }

}
