/*
 * Looks up the row's image, name and role views once in the constructor and fills them for each
 * collaborator in bindCollaber. Whichever of department, group or user applies supplies the name.
 * Departments and groups get fixed icons, while a user gets a placeholder plus an avatar request.
 * The role text comes from final_role through CollaberRole and FileIconUtils.
 */
package com.cybezo.contacts.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.Collaber;
import com.cybezo.model.User;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.zsyp.R;

/**
 * One row of a folder's collaborator list: icon or avatar, name (marked while the invitation is
 * not accepted) and role.
 */
public class CollaberItemHolder {
    private final Context context;
    private final ImageView imageView;
    private final SuffixTextView nameView;
    private final TextView roleView;

    public CollaberItemHolder(Context context, View item) {
        this.context = context;
        imageView = (ImageView) item.findViewById(R.id.contact_img);
        nameView = (SuffixTextView) item.findViewById(R.id.contact_name);
        roleView = (TextView) item.findViewById(R.id.collaber_role);
    }

    public void bindCollaber(Collaber collaber) {
        User user;
        // Department is checked first, then group. Anything else reads the user field, which must
        // then be non-null.
        if (collaber.isDepartment()) {
            user = collaber.department;
            imageView.setImageResource(R.drawable.default_department);
        } else if (collaber.isGroup()) {
            user = collaber.group;
            imageView.setImageResource(R.drawable.default_group);
        } else {
            user = collaber.user;
            // The placeholder is set before the avatar is requested by profile picture key and
            // user id, so the row has an image while it loads.
            imageView.setImageResource(R.drawable.contacts_figure_default);
            ImageLoaderHelper.getInstance(context).displayAvatar(imageView, user.getProfile_pic_key(), user.getId());
        }
        // An unaccepted collaborator's name gets the bracketed not-accepted text in the
        // description colour.
        if (collaber.accepted) {
            nameView.setTextWithSuffix(user.getName(), "...");
        } else {
            nameView.setTextWithSuffix(user.getName(), "...", new SuffixTextView.Suffix(context.getString(R.string.not_accepted_with_bracket), context.getResources().getColor(R.color.text_desc)));
        }
        roleView.setText(FileIconUtils.getCollaberRoleName(context, CollaberRole.create(collaber.final_role)));
    }
}
