/*
 * A plain data holder for one action-bar entry: icon resource, label, Action kind, view id and an
 * optional click listener. The two-argument constructor sets the id to -1 and leaves the action
 * and listener null.
 */
package com.cybezo.actionbar.actions;

import android.view.View;

public class ActionIconBeen {

    public int iconRes;
    public String text;
    public Action action;
    public int id;

    public ActionIconBeen(int iconRes, String text) {
        this(iconRes,-1, null, text);
    }

    public View.OnClickListener clickListener;


    public ActionIconBeen(int iconRes, int id,Action action, String text, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.id = id;
        this.action = action;
        this.text = text;
        this.clickListener = clickListener;
    }

    public ActionIconBeen(int iconRes, int id,Action action, String text) {
        this(iconRes,id, action, text,null);
    }

}
