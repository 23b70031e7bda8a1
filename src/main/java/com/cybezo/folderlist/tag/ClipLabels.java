/*
 * Shows a row of tag labels, each with an icon, followed by one grey count label built by setTags.
 * onMeasure measures the children in a single line. Any label that would leave less than
 * moreLabelWidth before 95% of the width is hidden, along with every label after it, and the count
 * label takes their place. onLayout then places the visible children left to right and wraps to a
 * new row when one does not fit. setTags must run before measuring, because it creates the count
 * label and resets the hiding state.
 */
package com.cybezo.folderlist.tag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.Tag;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.List;

public class ClipLabels extends ViewGroup {

    protected Drawable labelIcon;
    private TextView countView;
    /**
     * This is the width reserved for the count label when deciding whether a tag label still fits;
     * init sets it to 100dp.
     */
    private int moreLabelWidth = 0;
    /**
     * This is the index of the first hidden tag label, or -1 when none are hidden. It persists
     * across measure passes and is cleared only by setTags.
     */
    private int firstHiddenIndex = -1;
    private int verticalSpacing;
    private int horizontalSpacing;
    private Context context;
    private List<Tag> tags;

    public ClipLabels(Context context) {
        super(context);
        init(context);
    }

    public ClipLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipLabels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        countView = null;
        firstHiddenIndex = -1;
        moreLabelWidth = SystemHelper.dpToPx(context, 100f);
        verticalSpacing = SystemHelper.dpToPx(context, 10f);
        horizontalSpacing = SystemHelper.dpToPx(context, 10f);
        // The icon is scaled to a square of label_icon_size pixels and shared by every label this
        // view creates.
        int size = getResources().getDimensionPixelOffset(R.dimen.label_icon_size);
        labelIcon = SystemHelper.resizeDrawable(context.getResources(), context.getResources().getDrawable(R.drawable.label), size, size);
    }

    public void setTags(Context context, List<Tag> tags) {
        // Old labels and the old count label are removed, and the hiding state is reset. Labels
        // hidden in an earlier pass are therefore visible again.
        this.removeAllViews();
        this.tags = tags;
        countView = null;
        firstHiddenIndex = -1;
        for (int i = 0; i < tags.size(); i++) {
            TextView labelView = new TextView(context);
            labelView.setSingleLine();
            labelView.setTextAppearance(this.context, R.style.LabelStyle);
            labelView.setIncludeFontPadding(false);
            labelView.setText(tags.get(i).name);
            labelView.setCompoundDrawablesWithIntrinsicBounds(labelIcon, null, null, null);
            labelView.setCompoundDrawablePadding(SystemHelper.dpToPx(this.context, 3f));
            addView(labelView);
        }
        addCountLabel(context);
    }

    public void addCountLabel(Context context) {
        TextView countView = new TextView(context);
        countView.setSingleLine();
        countView.setIncludeFontPadding(false);
        countView.setTextAppearance(this.context, R.style.LabelStyle);
        // The count label is added after all tag labels, so it is always the last child. onMeasure
        // relies on this when it shows getChildCount() - 1.
        countView.setText(getResources().getString(R.string.labels_count, tags.size()));
        countView.setTextColor(getResources().getColor(R.color.text_desc));
        addView(countView);
        this.countView = countView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int right = r - l;
        int currentHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                // In this pass paddingLeft is the running x position, not the padding.
                int newRight = paddingLeft + view.getMeasuredWidth();
                int newHeight = view.getMeasuredHeight();
                currentHeight = Math.max(newHeight, currentHeight);

                // wrap to the next line when the child does not fit
                if (newRight + paddingRight > right) {
                    paddingLeft = getPaddingLeft();
                    newRight = paddingLeft + view.getMeasuredWidth();
                    // The new row starts below the tallest child seen so far plus verticalSpacing.
                    // That height already includes the child being wrapped, because the max was
                    // taken before this check.
                    paddingTop += currentHeight + verticalSpacing;
                    currentHeight = newHeight;
                }
                view.layout(paddingLeft, paddingTop, newRight, paddingTop + newHeight);
                paddingLeft = newRight + horizontalSpacing;
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint, the view asks for 100px. Under an exact or at-most spec it
        // takes the spec's size.
        int width = resolveSize(100, widthMeasureSpec);
        // Only 95% of the width is used for fitting and for the measured width. For example,
        // 1000px gives 950px.
        int maxWidth = (int) (width * 0.95);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int currentHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                view.measure(getChildMeasureSpec(widthMeasureSpec, 0, view.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, view.getLayoutParams().height));
                int newRight = paddingLeft + view.getMeasuredWidth();
                int newHeight = view.getMeasuredHeight();
                currentHeight = Math.max(newHeight, currentHeight);
                // labels that leave no room for the count label are hidden and the count label is shown instead
                if (newRight + paddingRight + moreLabelWidth >= maxWidth) {
                    if (firstHiddenIndex < 0) {
                        firstHiddenIndex = i;
                    }
                    // Children from firstHiddenIndex up to the count label become GONE. Later
                    // passes then skip them, because the loop ignores GONE children.
                    for (int j = firstHiddenIndex; j < getChildCount() - 1; j++) {
                        if (getChildAt(j) != countView) {
                            getChildAt(j).setVisibility(View.GONE);
                        }
                    }
                    getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE);
                } else {
                    // When nothing is hidden, or the only index recorded is the count label's own,
                    // the count label is hidden.
                    if (firstHiddenIndex >= getChildCount() - 1 || firstHiddenIndex == -1) {
                        countView.setVisibility(View.GONE);
                    }
                }
                if (firstHiddenIndex == 0) {
                    // If even the first tag label could not fit, the count label switches to the
                    // include_labels_by_count text.
                    countView.setText(getResources().getString(R.string.include_labels_by_count, tags.size()));
                }

                // Unlike onLayout, no horizontalSpacing is added here, so the fit test uses
                // slightly narrower totals than the laid-out rows.
                paddingLeft = newRight;
            }
        }

        // The measured width is always 95% of the resolved width, whatever the children need. The
        // height covers one row: top padding, the tallest visible child and bottom padding.
        width = maxWidth;
        int height = paddingTop + currentHeight + getPaddingBottom() + 0;
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
