package com.cybezo.settings;

import com.cybezo.model.Contact;

/**
 * Callback for UserInfoChangeNotifyCation, called after the received user has been stored.
 */
public interface UserInfoChangeNotifyCation$OnNotifyUserInfoChanged {

    /**
     * ui is the user taken from the broadcast and may be null.
     */
    void onContactChanged(Contact ui);
}
