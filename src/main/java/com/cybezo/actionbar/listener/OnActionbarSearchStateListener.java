/*
 * Callback that receives an ActionLayoutManager.ACTIONMODE value when the search state changes.
 */
package com.cybezo.actionbar.listener;

import com.cybezo.actionbar.ActionLayoutManager;

public interface OnActionbarSearchStateListener {
    void onSearchStateChanged(ActionLayoutManager.ACTIONMODE mode);
}
