/*
 * Serializable holder for one menu button's icons, text colours, label and enabled and visible
 * flags, which ItemMenuButton.bindMenuItem reads. Each shorter constructor forwards to the
 * seven-argument one, filling 0 for missing images and colours and true for missing flags.
 */
package com.cybezo.folderlist.filemenuibar;

import android.graphics.Color;

import java.io.Serializable;

/**
 * MenuBar 上按钮的信息
 */
public class MenuItemBeen implements Serializable {
    public int ImageResNormal;
    public String text;
    public int ImageResDissable;
    public int COLOR_TEXT_DISSABLE;
    public int COLOR_TEXT_NORMAL;
    public boolean enable;
    public boolean visible;

    public MenuItemBeen(String text) {
        this(text, true);
    }

    public MenuItemBeen(String text, boolean enable) {
        this(text, enable, true);
    }

    public MenuItemBeen(String text, boolean enable, boolean visible) {
        // Passes 0 as the normal image, so ItemMenuButton hides the icon for text-only items.
        this(0, 0, 0, 0, text, enable, visible);
    }

    public MenuItemBeen(int ImageResNormal, String text) {
        this(ImageResNormal, text, true);
    }

    public MenuItemBeen(int ImageResNormal, String text, boolean enable) {
        this(ImageResNormal, 0, 0, 0, text, enable);
    }

    public MenuItemBeen(int ImageResNormal, int ImageResDissable, String text) {
        this(ImageResNormal, ImageResDissable, 0, 0, text);
    }

    /**
     * Colour arguments come disabled first, then normal, which is the opposite of
     * ItemMenuButton.setMenuContent.
     */
    public MenuItemBeen(int ImageResNormal,
                        int ImageResDissable,
                        int COLOR_TEXT_DISSABLE,
                        int COLOR_TEXT_NORMAL,
                        String text) {
        this(ImageResNormal, ImageResDissable, COLOR_TEXT_DISSABLE, COLOR_TEXT_NORMAL, text, true, true);
    }

    public MenuItemBeen(int ImageResNormal,
                        int ImageResDissable,
                        int COLOR_TEXT_DISSABLE,
                        int COLOR_TEXT_NORMAL,
                        String text,
                        boolean enable) {
        this(ImageResNormal, ImageResDissable, COLOR_TEXT_DISSABLE, COLOR_TEXT_NORMAL, text, enable, true);
    }

    public MenuItemBeen(int ImageResNormal,
                        int ImageResDissable,
                        int COLOR_TEXT_DISSABLE,
                        int COLOR_TEXT_NORMAL,
                        String text,
                        boolean enable,
                        boolean visible) {
        // Defaults are rgb(73,130,153) for normal text and the same blue at alpha 120 for disabled
        // text.
        this.COLOR_TEXT_DISSABLE = Color.argb(120, 73, 130, 153);
        this.COLOR_TEXT_NORMAL = Color.rgb(73, 130, 153);
        this.enable = true;
        this.visible = true;
        this.ImageResNormal = ImageResNormal;
        this.ImageResDissable = ImageResDissable;
        // A colour of 0 selects the default; passing 0 and 0 gives both blue defaults, so fully
        // transparent black, whose value is 0, can never be chosen here.
        this.COLOR_TEXT_DISSABLE = COLOR_TEXT_DISSABLE == 0 ? this.COLOR_TEXT_DISSABLE : COLOR_TEXT_DISSABLE;
        this.COLOR_TEXT_NORMAL = COLOR_TEXT_NORMAL == 0 ? this.COLOR_TEXT_NORMAL : COLOR_TEXT_NORMAL;
        this.enable = enable;
        this.text = text;
        this.visible = visible;
    }
}
