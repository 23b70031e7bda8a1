/*
 * Lists the tags of the item passed in the "ItemInfo" extra, one boxed label per tag. A
 * ViewSwitcher flips to its empty page when the item has no tags. The tips about editing tags on
 * the web are shown only when the item's parsed permissions allow editing, and hidden otherwise.
 */
package com.cybezo.folderlist.tag;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.List;

public class TagListActivity extends BaseActivity {

    protected LinearLayout tagContainer;
    protected ViewSwitcher tagSwitcher;
    /**
     * This is the icon shown on each tag label; onCreate sets it before any tag view is built.
     */
    protected Drawable labelIcon;

    protected View createTagView(String tag) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout tagLayout = new LinearLayout(this);
        tagLayout.setBackgroundResource(R.drawable.bg_label);
        // Each box gets 15dp on the left, top and right but none at the bottom, so neighbouring
        // boxes in the list are separated only by the top margin.
        layoutParams.leftMargin = SystemHelper.dpToPx(this, 15f);
        layoutParams.topMargin = layoutParams.leftMargin;
        layoutParams.rightMargin = layoutParams.leftMargin;
        // This pads 10dp horizontally and 6dp vertically between the box background and its label.
        tagLayout.setPadding(SystemHelper.dpToPx(this, 10f), SystemHelper.dpToPx(this, 6f), SystemHelper.dpToPx(this, 10f), SystemHelper.dpToPx(this, 6f));
        tagLayout.setLayoutParams(layoutParams);
        /*-------------labels-------------*/
        LinearLayout.LayoutParams tagLabelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tagLabel = new TextView(this);
        tagLabel.setText(tag);
        tagLabel.setCompoundDrawablesWithIntrinsicBounds(labelIcon, null, null, null);
        tagLabel.setCompoundDrawablePadding(SystemHelper.dpToPx(this, 3f));
        tagLabel.setTextAppearance(this, R.style.LabelStyle_Middle);
        tagLayout.addView(tagLabel, tagLabelLayoutParams);
        return tagLayout;
    }

    @Override
    public boolean isCustomToolbar() {
        // BaseActivity.setContentView calls this after it builds the toolbar, so the back-arrow
        // title is set while the layout is installed.
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.label), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through BaseActivity's wrapper, so the layout lands inside the toolbar frame
        // before the views are looked up.
        setContentView(R.layout.layout_taglist);
        tagContainer = (LinearLayout) findViewById(R.id.tagList);
        tagSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        int size = getResources().getDimensionPixelOffset(R.dimen.label_icon_size);
        // The icon must be ready before the loop below, because createTagView reads labelIcon.
        labelIcon = SystemHelper.resizeDrawable(getResources(), getResources().getDrawable(R.drawable.label), size, size);
        Bundle intent = getIntent().getExtras();
        // Callers must pass extras that hold a BaseItem under "ItemInfo". Both the extras and the
        // item are used without a null check.
        BaseItem item = (BaseItem) intent.getSerializable("ItemInfo");
        List<Tag> tags = item.getTags();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                View tagView = createTagView(tags.get(i).name);
                tagContainer.addView(tagView);
            }
            // Child 0 of the switcher is the tag list and child 1 is the empty state.
            tagSwitcher.setDisplayedChild(0);
        } else {
            tagSwitcher.setDisplayedChild(1);
        }
        TextView webEditTip = (TextView) findViewById(R.id.tag_tip_from_web1);
        TextView emptyWebEditTip = (TextView) findViewById(R.id.tag_tip_from_web2);
        // Without edit permission, both tips are hidden. With it, the list tip and the empty-state
        // tip each get their own text.
        if(!PermissionsManager.canEdit(item.parsePermissions())){
            webEditTip.setVisibility(View.GONE);
            emptyWebEditTip.setVisibility(View.GONE);
        }else {
            webEditTip.setText(getString(R.string.desc_edit_tag_from_web));
            emptyWebEditTip.setText(getString(R.string.desc_edit_tag_from_web_empty));
        }
    }
}
