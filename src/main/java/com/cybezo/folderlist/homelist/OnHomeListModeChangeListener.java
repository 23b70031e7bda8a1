/*
 * Callback contract telling a listener whether the home list should show a shadow.
 */
package com.cybezo.folderlist.homelist;

public interface OnHomeListModeChangeListener{
    public void onHomeListModeChanged(boolean shouldShowShadow);
}
