/*
 * A dialog fragment whose content is a plain ListView with two string rows. A tap closes the
 * dialog and passes the tapped view and its position to the listener.
 */
package com.cybezo.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.zsyp.R;

/**
 * Menu for a new profile picture: position 0 picks it from the album, 1 takes a photo.
 */
public class UserDetailAvatarDialog extends DialogFragment {
    public interface OnMenuItenClickListener {
        void onMenuItemClick(View v, int position);
    }

    private final OnMenuItenClickListener listener;

    /**
     * Used when the framework recreates the fragment. This instance has no listener, so a tap only
     * closes the dialog.
     */
    public UserDetailAvatarDialog() {
        this(null);
    }

    public UserDetailAvatarDialog(OnMenuItenClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The row order here defines the positions: album is 0 and camera is 1.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.avatar_from_album), getString(R.string.avatar_from_camera)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the menu closes whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(view, position);
                }
            }
        });
        return list;
    }
}
