/*
 * Fills one share-link row with its creation time, expiry and password status, view count with
 * audience, and download count. The views are looked up once in the constructor, and bind can then
 * be called again for each link shown in the row.
 */
package com.cybezo.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class ShareLinkHolder
{
    private Context context;
    public TextView createdTimeView;
    public ImageView shareIcon;
    public TextView dueTimeView;
    public TextView viewCountView;
    public TextView downloadCountView;

    public ShareLinkHolder(Context context, View view)
    {
        this.context = context;
        this.createdTimeView = ((TextView) view.findViewById(R.id.tv_share_created_time));
        this.dueTimeView = ((TextView) view.findViewById(R.id.tv_share_due_time));
        this.viewCountView = ((TextView) view.findViewById(R.id.tv_view_count));
        this.downloadCountView = ((TextView) view.findViewById(R.id.tv_download_count));
        this.shareIcon = ((ImageView) view.findViewById(R.id.iv_share));
    }

    public void bind(DataTypes.SharedLink link)
    {
        // created_at is in seconds, so it is scaled to milliseconds. For example, 1000 becomes
        // 1000000.
        String createdTime = TimeUtils.formatDateTime(link.created_at * 1000L);
        this.createdTimeView.setText(this.context.getString(R.string.share_at, new Object[] { createdTime }));
        StringBuilder dueText = new StringBuilder();
        // Produces "never expired, " when there is no due time, and otherwise the expired text or
        // the remaining relative time followed by ", ". Password status is appended after it in
        // every case.
        if (link.due_time == null)
        {
            dueText.append(this.context.getString(R.string.never_expired)).append(", ");
        }
        else
        {
            // due_time is parsed as a long and converted with Utils.toMillis before it is checked
            // for expiry and formatted.
            if (Utils.isExpired(Utils.toMillis(Long.valueOf(link.due_time).longValue())))
                dueText.append(this.context.getString(R.string.expired));
            else
            {
                String remaining = TimeUtils.formatRelativeTime(this.context.getResources(), Utils.toMillis(Long.valueOf(link.due_time).longValue())).trim();
                dueText.append(this.context.getString(R.string.expire_by_days, new Object[] { remaining }));
            }
            dueText.append(", ");
        }
        if (link.password_protected)
            dueText.append(this.context.getString(R.string.has_set_pwd));
        else
            dueText.append(this.context.getString(R.string.has_not_set_pwd));
        this.dueTimeView.setText(dueText);
        StringBuilder accessText = new StringBuilder();
        // A missing access value, the open access name or "public" counts as everyone. Any other
        // value is shown as company members only.
        if ((link.access == null) || (Access.open.name().equals(link.access)) || ("public".equals(link.access)))
            accessText.append("(").append(this.context.getString(R.string.everyone)).append(")");
        else
            accessText.append("(").append(this.context.getString(R.string.only_company_member)).append(")");
        // Counts above 9999 are capped in the text. For example, 12000 views shows as "9999+" and
        // 9999 shows as is.
        if (link.view_count <= 9999)
            this.viewCountView.setText("  " + this.context.getString(R.string.time_count, new Object[] { String.valueOf(link.view_count) }) + " " + accessText);
        else
            this.viewCountView.setText("  " + this.context.getString(R.string.time_count, new Object[] { "9999+" }) + " " + accessText);
        // When downloads are disabled, the download view shows the disallowed text instead of a
        // count.
        if (!link.disable_download)
        {
            if (link.download_count_total <= 9999)
                this.downloadCountView.setText("  " + this.context.getString(R.string.time_count, new Object[] { String.valueOf(link.download_count_total) }));
            else
                this.downloadCountView.setText("  " + this.context.getString(R.string.time_count, new Object[] { "9999+" }));
        }
        else
            this.downloadCountView.setText("  " + this.context.getString(R.string.disallowed_download));
    }
}
