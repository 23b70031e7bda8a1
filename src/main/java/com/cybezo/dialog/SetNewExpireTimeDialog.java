/*
 * Builds a list alert from four string resources. A tap passes the row's position and this
 * fragment to the listener, which decides what the choice means.
 */
package com.cybezo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cybezo.zsyp.R;

/**
 * Picks a validity for an invitation link, titled by the "Title_Name" argument. Positions: 0 one
 * hour, 1 twelve hours, 2 one day, 3 seven days.
 */
public class SetNewExpireTimeDialog extends DialogFragment {
    private OnMenuItemClicked listener;

    public interface OnMenuItemClicked {
        void onMenuItemClicked(int position, DialogFragment fragment);
    }

    public void setOnMenuItemClickListener(OnMenuItemClicked listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.time_hour_1), getString(R.string.time_hour_12),
                getString(R.string.time_hour_24), getString(R.string.time_day_7)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments() != null ? getArguments().getString("Title_Name") : null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener a tap only closes the list, since an AlertDialog item
                        // list closes itself on a tap.
                        if (listener != null) {
                            // which runs from 0 to 3 in the order of items above; passing the
                            // fragment lets the listener read its arguments or close it.
                            listener.onMenuItemClicked(which, SetNewExpireTimeDialog.this);
                        }
                    }
                }).create();
    }
}
