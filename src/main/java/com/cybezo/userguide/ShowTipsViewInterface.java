/*
 * Callbacks from ShowTipsView: one for each clicked step, and one after the last step closes.
 */
package com.cybezo.userguide;

import android.view.View;

public interface ShowTipsViewInterface {

    void onTipsClosed();

    void onStepClicked(View view);

}
