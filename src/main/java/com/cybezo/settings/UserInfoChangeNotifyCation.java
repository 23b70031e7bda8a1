/*
 * A broadcast receiver that stores the UserInfo from the "user" extra as the saved contact. Before
 * saving, it copies the unread message count from the contact already stored. It then notifies the
 * listener, even when the extra is missing, in which case the listener receives null.
 */
package com.cybezo.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.utils.SettingProvider;

public class UserInfoChangeNotifyCation extends BroadcastReceiver {

    private OnNotifyUserInfoChanged listener;

    public UserInfoChangeNotifyCation(OnNotifyUserInfoChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserInfo ui = (UserInfo) intent.getExtras().getSerializable("user");
        Contact user = SettingProvider.getContact(context);
        // The unread count is not taken from the broadcast. It comes from the stored contact, so a
        // received user does not reset it.
        if (user != null && ui != null) {
            ui.setUnread_message_count(user.getUnread_message_count());
            SettingProvider.saveContact(context, ui);
        }
        if (ui != null) {
            SettingProvider.saveContact(context, ui);
        }
        // The UserInfo is passed where a Contact is expected, so UserInfo is assignable to
        // Contact.
        if (listener != null)
            listener.onContactChanged(ui);
    }

    public interface OnNotifyUserInfoChanged {

        void onContactChanged(Contact ui);
    }
}
