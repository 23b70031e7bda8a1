/*
 * Base for collaboration screens. It reads the item, owner and folder collaboration info from
 * intent extras and works out the current user's role. Subclasses use joinInviterStrings to build
 * invite text and return the item to the caller through one of two result codes.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Collaber;
import com.cybezo.model.DataTypes.FolderCollaberBundle;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCollabActivity extends BaseActivity {
    /**
     * finishWithCollabResult uses this code in place of RESULT_OK, so the caller can tell the two
     * exits apart.
     */
    public static int ACTIVITY_RESULT_CODE = 2000;
    protected Collaber collaberOwner;
    protected FolderCollaberBundle collabInfo;
    protected BaseItem item;
    protected CollaberRole collaberRole = CollaberRole.editor;

    /**
     * 拼接邀请人string
     */
    protected String joinInviterStrings(List<Collaber> collaber, boolean isGroupType) {
        // Keeps groups and departments when isGroupType is true, and only individuals otherwise.
        List<Collaber> collabers = new ArrayList<>();
        for (int i = 0; i < collaber.size(); i++) {
            if (isGroupType) {
                if (collaber.get(i).isGroup() || collaber.get(i).isDepartment()) {
                    collabers.add(collaber.get(i));
                }
            } else {
                if (!collaber.get(i).isGroup() && !collaber.get(i).isDepartment()) {
                    collabers.add(collaber.get(i));
                }
            }
        }
        String strInviters = null;
        // Returns null, not an empty string, when nothing matches. For example, a person A, a
        // group B and a person C with isGroupType false give "A;C".
        if (collabers.size() > 0) {
            StringBuilder inviters = new StringBuilder("");
            for (int i = 0; i < collabers.size(); i++) {
                inviters.append(collabers.get(i).getInviterString());
                if (i < collabers.size() - 1) {
                    inviters.append(";");
                }
            }
            strInviters = inviters.toString();
        }
        return strInviters;
    }

    protected void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("ItemInfo", item);
        setResult(RESULT_OK, data);
        finish();
    }

    protected void finishWithCollabResult() {
        Intent data = new Intent();
        data.putExtra("ItemInfo", item);
        setResult(ACTIVITY_RESULT_CODE, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "item_collab_info" is required, because getCurrentUserCollaber is called on it below
        // without a null check.
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        collaberOwner = (Collaber) (getIntent().getSerializableExtra("collaber_owner"));
        collabInfo = (FolderCollaberBundle) (getIntent().getSerializableExtra("item_collab_info"));
        // A saved role is restored first, but a current-user collaber found below overrides it.
        if (savedInstanceState != null && savedInstanceState.containsKey("collaber_roles")) {
            collaberRole = CollaberRole.valueOf(savedInstanceState.getString("collaber_roles"));
        }
        Collaber collaber = collabInfo.getCurrentUserCollaber(this);
        if (collaber != null) {
            collaberRole = CollaberRole.create(collaber.final_role);
        }
        // The comparison relies on enum declaration order: any role declared before editor is
        // raised to editor.
        if (collaberRole.ordinal() < CollaberRole.editor.ordinal()) {
            collaberRole = CollaberRole.editor;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored by name, so onCreate can rebuild the enum with valueOf.
        outState.putSerializable("collaber_roles", collaberRole.name());
        super.onSaveInstanceState(outState);
    }
}
