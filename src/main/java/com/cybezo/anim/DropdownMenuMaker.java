/*
 * A lazily created singleton that shows dropdown OptionDialogs below the title bar. Their content
 * can be message filters, file filters, a folder tree, a search spinner or an upload menu. Each
 * public show method first checks canShow, then builds a view whose clicks pass through the shared
 * itemClickEnabled gate, then hands that view to showDialog. showDialog closes any dialog still
 * showing before it stores and shows the new one. The gate lets one item click through, clearing
 * itself on the first accepted click; reset, on dismissal, or dismissDialog sets it again.
 */
package com.cybezo.anim;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.folderlist.common.FolderFilterDialogHolder;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.message.HomeMessageFilterDialogHolder;
import com.cybezo.model.DataTypes;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropdownMenuMaker {
    private static DropdownMenuMaker instance;
    private OptionDialog dialog;
    /**
     * A one-click gate shared by every menu. Handlers pass a click on only while this is true and
     * then set it false, so a second tap before the dialog closes is dropped.
     */
    protected boolean itemClickEnabled = true;

    public static DropdownMenuMaker getInstance() {
        if (instance == null) {
            instance = new DropdownMenuMaker();
        }
        return instance;
    }

    private DropdownMenuMaker() {
    }

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(View view, int position, String data);
    }

    private void showDialog(BaseActivity context, View contentView, String tag) {
        // Closes a dialog still on screen before the field is replaced, so only the newest dialog
        // is shown.
        if (dialog != null && dialog.isShown()) {
            dialog.dismissDialog();
        }
        dialog = new OptionDialog(context);
        dialog.setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
            @Override
            public void onDialogHidden() {
            }

            @Override
            public void onDialogShown() {

            }
            @Override
            public void onDialogDismissed() {
                // When OptionDialog reports a dismissal, reset reopens the click gate and clears
                // the field for the next show.
                reset();
            }

        });
        dialog.setContentView(contentView);

        // The dialog slides in from the top and sits under the title bar, using a top margin equal
        // to Title_Action_Bar_Height. It is cancelable and has the default mask behind it. The tag
        // is passed to show.
        dialog.setCancelable(true)
                .setAnimations(R.anim.slide_top_in, R.anim.slide_top_out)
                .setGravity(Gravity.TOP)
                .setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.Title_Action_Bar_Height), 0, 0)
                .setMask(true, OptionDialog.DEFAULT_MASK)
                .show(context, tag);
    }


    /**
     * Returns false for a null or finishing activity, and also closes any dialog still shown, so
     * no new dialog is attached to an activity that is going away.
     */
    private boolean canShow(Activity context) {
        if (context == null || context.isFinishing()) {
            if (dialog != null && dialog.isShown()) {
                dialog.dismissDialog();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a white ListView of MenuItemBeen rows that uses ImageResNormal as the icon. The gated
     * listener gets the row position and an empty string as data.
     */
    private ViewGroup createFolderTreeView(BaseActivity activity, List<MenuItemBeen> list, final DropdownMenuMaker.OnMenuItemClickedListener listener) {
        final ListView view = new ListView(activity);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    listener.onMenuItemClicked(view, position, "");
                }
            }
        });
        view.setBackgroundResource(R.color.white);
        view.setDivider(activity.getResources().getDrawable(R.color.divider_color));
        view.setDividerHeight(SystemHelper.dpToPx(activity, 0.5f));
        List<Map<String, Object>> textData = new ArrayList<>();
        for (MenuItemBeen been : list) {
            Map<String, Object> item = new HashMap<>();
            item.put("icon", been.ImageResNormal);
            item.put("text", been.text);
            textData.add(item);
        }

        view.setAdapter(new SimpleAdapter(activity, textData, R.layout.profileitem_dir,
                new String[]{"icon", "text"}, new int[]{R.id.icon, R.id.settingtext}));
        return view;
    }

    /**
     * Runs from the dismiss callback. It drops the dialog reference and reopens the gate so the
     * next show starts fresh.
     */
    final void reset() {
        if (dialog != null && dialog.isShown())
            dialog.dismissDialog();
        dialog = null;
        itemClickEnabled = true;
    }

    public void showMessageFilter(BaseActivity activity, final DropdownMenuMaker.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            // Wraps the caller's listener in the gate. Only the holder's grid view is shown, and
            // position and data are passed straight through.
            View view = new HomeMessageFilterDialogHolder(activity, new DropdownMenuMaker.OnMenuItemClickedListener() {
                @Override
                public void onMenuItemClicked(View view, int position, String data) {
                    if (itemClickEnabled) {
                        itemClickEnabled = false;
                        listener.onMenuItemClicked(view, position, data);
                    }
                }
            }).getGridView();
            showDialog(activity, view, "message_filter");
        }
    }

    public void showFileFilterAll(BaseActivity activity, String selectedTypes, DataTypes.ExternalCoactor coactor, final FolderFilterDialogHolder.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            FolderFilterDialogHolder holder = new FolderFilterDialogHolder(activity, selectedTypes, coactor, true, new FolderFilterDialogHolder.OnMenuItemClickedListener() {
                @Override
                public void onMenuItemClicked(View v, String filter, Object type, boolean isExit) {
                    // An exit click first calls dismissDialog, which reopens the gate, so the exit
                    // click itself always passes and then closes the gate. Non-exit clicks pass
                    // without closing the gate, so several can be made before exiting.
                    if (isExit) {
                        dismissDialog();
                    }
                    if (itemClickEnabled) {
                        if (isExit) {
                            itemClickEnabled = false;
                        }
                        listener.onMenuItemClicked(v, filter, type, isExit);
                    }

                }
            });
            showDialog(activity, holder.getRootView(), "file_filter_all");
        }
    }

    /**
     * The listener is gated inside createFolderTreeView.
     */
    public void showFolderTree(BaseActivity activity, List<MenuItemBeen> list, DropdownMenuMaker.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            View view = createFolderTreeView(activity, list, listener);
            showDialog(activity, view, "folder_tree");
        }
    }


    public void showSearchSpinner(BaseActivity activity, final ActionIconBeen[] beens, final DropdownMenuMaker.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            final ListView view = new ListView(activity);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickEnabled) {
                        itemClickEnabled = false;
                        // Rows map one-to-one to beens, so position indexes the array directly and
                        // the bean's text is sent as data.
                        listener.onMenuItemClicked(view, position, beens[position].text);
                    }
                }
            });
            List<Map<String, Object>> textData = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < beens.length; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                // The keys "image" and "text" bind to R.id.image and R.id.settingtext in
                // file_search_item.
                item.put("image", beens[i].iconRes);
                item.put("text", beens[i].text);
                textData.add(item);
            }
            view.setBackgroundResource(R.color.white);
            view.setDivider(activity.getResources().getDrawable(R.color.divider_color));
            view.setDividerHeight(SystemHelper.dpToPx(activity, 0.5f));
            view.setAdapter(new SimpleAdapter(activity, textData, R.layout.file_search_item,
                    new String[]{"image", "text"}, new int[]{R.id.image, R.id.settingtext}));
            // Full width with wrapped height; the upload menu sets the same params.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            showDialog(activity, view, "file_search_spinner");
        }
    }

    public void showUpload(BaseActivity activity, DropdownMenuMaker.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            showDialog(activity, createUploadMenu(activity, listener), "upload");
        }
    }

    /**
     * Four fixed rows report positions 0 to 3, in the order of their ids: create folder, take
     * photo, select photo, more file. Each row also sends the label text found under R.id.text.
     */
    private ViewGroup createUploadMenu(Context context, final DropdownMenuMaker.OnMenuItemClickedListener listener) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.menu_file_upload, null);
        viewGroup.findViewById(R.id.upload_folder_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    listener.onMenuItemClicked(v, 0, ((TextView) v.findViewById(R.id.text)).getText().toString());
                }
            }
        });
        viewGroup.findViewById(R.id.upload_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    listener.onMenuItemClicked(v, 1, ((TextView) v.findViewById(R.id.text)).getText().toString());
                }
            }
        });
        viewGroup.findViewById(R.id.upload_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    listener.onMenuItemClicked(v, 2, ((TextView) v.findViewById(R.id.text)).getText().toString());
                }
            }
        });
        viewGroup.findViewById(R.id.upload_more_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickEnabled) {
                    itemClickEnabled = false;
                    listener.onMenuItemClicked(v, 3, ((TextView) v.findViewById(R.id.text)).getText().toString());
                }
            }
        });
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewGroup;
    }

    public void showFileFilterNoMore(BaseActivity activity, String selectedTypes, DataTypes.ExternalCoactor coactor, final FolderFilterDialogHolder.OnMenuItemClickedListener listener) {
        if (canShow(activity)) {
            // Same as showFileFilterAll, except that it passes false to FolderFilterDialogHolder
            // and uses its own tag.
            showDialog(activity, new FolderFilterDialogHolder(activity, selectedTypes, coactor, false, new FolderFilterDialogHolder.OnMenuItemClickedListener() {
                @Override
                public void onMenuItemClicked(View v, String filter, Object type, boolean isExit) {
                    if (isExit) {
                        dismissDialog();
                    }
                    if (itemClickEnabled) {
                        if (isExit) {
                            itemClickEnabled = false;
                        }
                        listener.onMenuItemClicked(v, filter, type, isExit);
                    }

                }
            }).getRootView(), "file_filter_no_more");
        }
    }

    /**
     * Reopens the gate even when nothing is shown. Returns true only when a shown dialog was
     * dismissed; the dialog field itself is not cleared here.
     */
    public boolean dismissDialog() {
        itemClickEnabled = true;
        if (dialog != null && dialog.isShown()) {
            dialog.dismissDialog();
            return true;
        }
        return false;
    }

}
