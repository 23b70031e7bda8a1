/*
 * Callback that receives the bean of the tapped action icon or popup row.
 */
package com.cybezo.actionbar.listener;

import com.cybezo.actionbar.actions.ActionIconBeen;

public interface OnActionIconClickListener {
    void onIconClick(ActionIconBeen actionBeen);
}
