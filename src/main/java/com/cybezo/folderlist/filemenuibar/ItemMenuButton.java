/*
 * A vertical menu-bar button that shows a 23dp icon above single-line text and styles itself from
 * its enabled state. Content comes either straight from setMenuContent or from a MenuItemBeen
 * through bindMenuItem. Both paths end in setEnabled, which reads the stored image IDs and colours
 * to choose the icon, its alpha, the text colour and the background. The fields must be set before
 * setEnabled runs, because it reads them and never takes them as arguments.
 */
package com.cybezo.folderlist.filemenuibar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

public class ItemMenuButton extends LinearLayout {
    /**
     * Image IDs of 0 or less mean "none": a normal ID of 0 hides the icon, and a disabled ID of 0
     * falls back to dimming the normal image.
     */
    private int imageResNormal;
    private int imageResDisabled;
    private int colorTextNormal;
    private int colorTextDisabled;
    private ImageView imageView;
    private TextView textView;
    /**
     * getMenuBeen returns this, and it stays null until setMenuContent or bindMenuItem runs.
     */
    private MenuItemBeen menuItem;

    public ItemMenuButton(Context context) {
        this(context, null);
    }

    public ItemMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.File_Item_Menu);
    }

    public ItemMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These defaults match MenuItemBeen's: the same blue, with the disabled colour at alpha
        // 120 of 255, about 47% opaque.
        colorTextDisabled = Color.argb(120, 73, 130, 153);
        colorTextNormal = Color.rgb(73, 130, 153);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        LayoutParams imageLP = new LayoutParams(SystemHelper.dpToPx(context, 23f),
                SystemHelper.dpToPx(context, 23f));
        imageLP.gravity = Gravity.CENTER;
        imageView.setFocusable(false);
        imageView.setClickable(false);
        addView(imageView, imageLP);
        textView = new TextView(context);
        LayoutParams textLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER_HORIZONTAL;
        textLP.setMargins(0, SystemHelper.dpToPx(context, 4f), 0, 0);
        textView.setTextAppearance(context, R.style.Little_Item_FileItem_Expand);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Set after setTextAppearance so this colour overrides any colour the style applies.
        textView.setTextColor(colorTextNormal);
        textView.setSingleLine();
        addView(textView, textLP);
        setClickable(true);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param imageResNormal   图像正常时资源ID
     * @param imageResDisabled 图像不可用时资源ID
     * @param colorTextNormal  文本正常颜色
     * @param colorTextDisabled 文本禁用颜色
     * @param text             文本内容
     * @param enabled          是否处于可用状态
     */
    public void setMenuContent(int imageResNormal, int imageResDisabled, int colorTextNormal,int colorTextDisabled, String text, boolean enabled) {
        // A bean is only created when none is bound; later calls update the view but not the
        // stored bean. bindMenuItem assigns its bean first, so that bean is the one kept.
        if (this.menuItem == null) {
            this.menuItem = new MenuItemBeen(imageResNormal,imageResDisabled,colorTextNormal,colorTextDisabled,text,enabled);
        }
        this.imageResNormal = imageResNormal;
        this.imageResDisabled = imageResDisabled;
        this.colorTextNormal = colorTextNormal;
        this.colorTextDisabled = colorTextDisabled;
        textView.setText(text);
        // Must come after the fields are assigned, since setEnabled reads them to pick the icon
        // and colours.
        setEnabled(enabled);
    }

    /**
     * @param menuItem 一个按钮的信息
     */
    public void bindMenuItem(MenuItemBeen menuItem) {
        this.menuItem = menuItem;
        // Passes the normal colour before the disabled one, the reverse of the order in
        // MenuItemBeen's constructors.
        setMenuContent(menuItem.ImageResNormal, menuItem.ImageResDissable, menuItem.COLOR_TEXT_NORMAL,menuItem.COLOR_TEXT_DISSABLE, menuItem.text, menuItem.enable);
    }

    /**
     * @return 获取菜单Button 的信息
     */
    public MenuItemBeen getMenuBeen() {
        return menuItem;
    }

    /**
     * 获取按钮Button 上的字符串信息
     */
    public String getText() {
        return textView.getText().toString();
    }

    /**
     * With no positive normal image, the icon is hidden. The text colour and background still
     * follow the enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (imageResNormal > 0) {
                imageView.setImageResource(imageResNormal);
                // Resets the alpha, because an earlier disabled state may have left it at 0.3.
                imageView.setAlpha(1f);
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            textView.setTextColor(colorTextNormal);
            setBackgroundResource(R.drawable.bg_menubar);
        } else {
            if (imageResNormal > 0) {
                imageView.setImageResource(imageResNormal);
                imageView.setVisibility(VISIBLE);
                int resId;
                // When disabled with no disabled image, the normal image is shown at 30% opacity;
                // when there is one, that image is swapped in instead.
                if (imageResDisabled <= 0) {
                    imageView.setAlpha(0.3f);
                } else if ((resId = imageResDisabled) > 0) {
                    imageView.setImageResource(resId);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
            textView.setTextColor(colorTextDisabled);
            setBackgroundResource(R.color.bg_menu_bar);
        }
    }
}
