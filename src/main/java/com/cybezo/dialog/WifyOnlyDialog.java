/*
 * Sets up its Creater and OK action in onAttach, and inflates a tips layout that shows the
 * tips_network_cost_mobile_traffic text. OK hands the work to the shared TransportManagerNew
 * instance and then closes the box.
 */
package com.cybezo.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.item.LocalItem;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

import java.util.ArrayList;

/**
 * Asks before a transfer goes over the mobile network. Continue queues the files under "fileList"
 * into "FolderID", or resumes the transfer under "LocalContentItem": a download when "flag" is
 * true, else an upload.
 */
public class WifyOnlyDialog extends BaseMessageBox {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        creater = new MessageBoxFactory.Creater();
        // getString needs the attached activity, so these calls come after super.onAttach.
        creater.mTitle = getString(R.string.tips);
        creater.okText = getString(R.string.still_continue);
        creater.cancelText = getString(R.string.cancel);
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = getArguments();
                TransportManagerNew manager = TransportManagerNew.getInstance(getActivity());
                // A file list wins over "flag": with both present, the list is uploaded into
                // FolderID.
                if (args.containsKey("fileList")) {
                    manager.addUploadTasks((ArrayList<String>) args.getSerializable("fileList"), args.getLong("FolderID"));
                } else if (args.getBoolean("flag")) {
                    manager.resumeDownload((LocalItem) args.getSerializable("LocalContentItem"));
                } else {
                    manager.resumeUpload((LocalItem) args.getSerializable("LocalContentItem"));
                }
                dismiss();
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.simple_dialog_tips, null);
        ((TextView) view.findViewById(R.id.boldText)).setText(R.string.tips_network_cost_mobile_traffic);
        return view;
    }
}
