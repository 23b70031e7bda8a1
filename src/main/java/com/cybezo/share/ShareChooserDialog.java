/*
 * Bottom-anchored option dialog for sharing a link. It shows a grid of share targets, optional
 * create-link and link-history buttons, and, when a shared link is passed in, the link's URL with
 * a summary of its settings plus edit and delete buttons. onCreateView stores the inflater and
 * calls createContentView, which builds the grid and buttons and then calls bindViews to fill in
 * the link details. Choices are reported to the caller through two listener interfaces. Grid taps
 * pass only the displayed title, so the caller tells the targets apart by their localized labels.
 */
package com.cybezo.share;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.access.Access;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareChooserDialog extends OptionDialog {

    private TextView accessTextView;
    TextView urlTextView;
    private BaseActivity activity;
    /**
     * When true, hides the create-link and history buttons and the land_line_two row.
     */
    private boolean hideActions;
    protected DataTypes.SharedLink sharedLink;

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        setCanceledOnTouchOutside(true);
        setGravity(Gravity.BOTTOM);
        setMargins(0, 0, 0, 0);
        setAnimationStyle(true, animationStyle);
        // Must be stored before createContentView runs, because that method inflates through this
        // field.
        this.inflater = inflater;
        return createContentView();
    }

    /**
     * Tapping the URL copies the currently displayed text to the clipboard. urlTextView and
     * accessTextView are looked up before showLinkInfo runs, because it writes to both. The edit
     * and delete buttons are wired only when a link exists, and each checks for a null listener.
     */
    protected void bindViews(View content) {
        urlTextView = (TextView) content.findViewById(R.id.share_link_url);
        urlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdPartyRedirect.copyToClipboard(getActivity(), urlTextView.getText().toString());
                MessageBoxFactory.showInfoToast(getActivity(), getResString(R.string.share_link_cppy_to_clipboard));
            }
        });
        accessTextView = (TextView) content.findViewById(R.id.share_link_access);
        if (sharedLink != null) {
            showLinkInfo(sharedLink);
            Button editButton = (Button) content.findViewById(R.id.edit_sharelink);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateLinkListener != null)
                        operateLinkListener.onEditLink(sharedLink);
                }
            });
            Button deleteButton = (Button) content.findViewById(R.id.delete_sharelink);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateLinkListener != null)
                        operateLinkListener.onDeleteLink(sharedLink);
                }
            });
        }
    }

    private LayoutInflater inflater;

    /**
     * Only stores its arguments; the views are built later, in onCreateView.
     */
    public ShareChooserDialog(BaseActivity activity, DataTypes.SharedLink sharedLink, boolean hideActioins) {
        super(activity);
        this.activity = activity;
        this.sharedLink = sharedLink;
        this.hideActions = hideActioins;
    }

    /**
     * Builds a parenthesized summary whose parts are joined by "/". Access that is null, equal to
     * Access.open's name, or "public" counts as visible to everyone; any other value means company
     * members only. The download setting comes next, then the expiry only if due_time is set, then
     * the password flag if present. Example: public access, downloads disabled, no due time and no
     * password give "(everyone-can-visit/download-disabled)", using the localized labels.
     */
    public void showLinkInfo(DataTypes.SharedLink sharedLink) {
        StringBuilder builder = new StringBuilder("(");
        urlTextView.setText(sharedLink.getUrl(ServiceConfig.getServerUrl()));
        builder.append(sharedLink.access == null || Access.open.name().equals(sharedLink.access) || "public".equals(sharedLink.access) ? getResString(R.string.everyone_can_visit)
                : getResString(R.string.only_company_member_can_visit)).append("/");
        builder.append(sharedLink.disable_download ? getResString(R.string.disabledownload) : getResString(R.string.canbedownload));
        if (sharedLink.due_time != null) {
            // due_time is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException. A past time shows the expired label; otherwise the trimmed
            // remaining time fills expire_by_days.
            String time = TimeUtils.formatRemainingTime(getResources(), Utils.toDate(Long.valueOf(sharedLink.due_time)));
            String end = Utils.isExpired(Utils.toMillis(Long.valueOf(sharedLink.due_time))) ? getResString(R.string.expired)
                    : formatResString(R.string.expire_by_days, new Object[]{time.trim()});
            builder.append("/").append(end);
        }
        if (sharedLink.password_protected) {
            builder.append("/").append(getResString(R.string.has_set_pwd));
        }
        builder.append(")");
        accessTextView.setText(builder.toString());
    }

    protected View createContentView() {
        View view = inflater.inflate(R.layout.share_chooser, null);
        GridView gridview = (GridView) view.findViewById(R.id.grid_share_file);
        // The grid callback calls chooseItemListener without a null check, so the listener must be
        // set before a target is tapped.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String title = ((TextView) v.findViewById(R.id.shareText)).getText().toString();
                chooseItemListener.onItemChosen(title);
            }
        });
        Button createLinkButton = (Button) view.findViewById(R.id.grid_share_new_link);
        // The create-link and history handlers likewise call operateLinkListener unchecked, and
        // they are attached only when actions are shown.
        if (!hideActions)
            createLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateLinkListener.onCreateLink();
                }
            });
        else createLinkButton.setVisibility(View.GONE);

        Button viewHistoryButton = (Button) view.findViewById(R.id.grid_share_history_link);
        if (!hideActions)
            viewHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateLinkListener.onViewHistory();
                }
            });
        else viewHistoryButton.setVisibility(View.GONE);

        if (hideActions)
            view.findViewById(R.id.land_line_two).setVisibility(View.GONE);

        Button cancelButton = (Button) view.findViewById(R.id.grid_share_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Each item map's ItemImage and ItemText values go to share_image and shareText in
        // share_gridview_item.
        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, buildShareItems(), R.layout.share_gridview_item, new String[]{
                "ItemImage", "ItemText"}, new int[]{R.id.share_image, R.id.shareText});
        gridview.setAdapter(simpleAdapter);
        bindViews(view);
        return view;
    }

    /**
     * Builds the items in a fixed order. The colleague entry is added only when stored user info
     * exists and is not a personal user, so the grid has 6 items for such users and 5 otherwise,
     * including when the user info is null.
     */
    protected ArrayList<HashMap<String, Object>> buildShareItems() {
        ArrayList<HashMap<String, Object>> shareItems = new ArrayList<HashMap<String, Object>>();
        UserInfo userInfo = SettingProvider.getContact(activity);
        if (userInfo != null ? !userInfo.isPersonal_user() : false) {
            HashMap<String, Object> colleagueEntry = new HashMap<String, Object>();
            colleagueEntry.put("ItemImage", R.drawable.icon_colleague);
            colleagueEntry.put("ItemText", getResString(R.string.colleague));
            shareItems.add(colleagueEntry);
        }

        HashMap<String, Object> qqMessageEntry = new HashMap<String, Object>();
        qqMessageEntry.put("ItemImage", R.drawable.icon_qq_msg);
        qqMessageEntry.put("ItemText", getResString(R.string.qq_msg));
        shareItems.add(qqMessageEntry);

        HashMap<String, Object> qqEntry = new HashMap<String, Object>();
        qqEntry.put("ItemImage", R.drawable.icon_qq);
        qqEntry.put("ItemText", getResString(R.string.QQ));
        shareItems.add(qqEntry);

        HashMap<String, Object> copyLinkEntry = new HashMap<String, Object>();
        copyLinkEntry.put("ItemImage", R.drawable.icon_copy);
        copyLinkEntry.put("ItemText", getResString(R.string.copy_url));
        shareItems.add(copyLinkEntry);

        HashMap<String, Object> smsEntry = new HashMap<String, Object>();
        smsEntry.put("ItemImage", R.drawable.icon_sms);
        smsEntry.put("ItemText", getResString(R.string.sms));
        shareItems.add(smsEntry);

        HashMap<String, Object> emailEntry = new HashMap<String, Object>();
        emailEntry.put("ItemImage", R.drawable.icon_email);
        emailEntry.put("ItemText", getResString(R.string.email));
        shareItems.add(emailEntry);
        return shareItems;
    }

    OnChooseItemClickListener chooseItemListener;

    public void setOnChooseItemClickListener(OnChooseItemClickListener listener) {
        this.chooseItemListener = listener;
    }


    /**
     * Receives the tapped target's localized title text rather than a position or id.
     */
    public static interface OnChooseItemClickListener {
        public void onItemChosen(String shareItemTitle);
    }

    OnOperateShareLinkClickListener operateLinkListener;

    public void setOnEditSharelinkClickListener(OnOperateShareLinkClickListener operateListener) {
        operateLinkListener = operateListener;
    }

    /**
     * The edit and delete callbacks receive the dialog's own link and fire only when a link was
     * given. onCreateLink and onViewHistory fire only when actions are not hidden.
     */
    public static interface OnOperateShareLinkClickListener {
        public void onEditLink(DataTypes.SharedLink link);

        public void onDeleteLink(DataTypes.SharedLink link);

        public void onCreateLink();

        public void onViewHistory();
    }
}
