/*
 * Comment list opened from a message, with a header showing the file's thumbnail, name, time and
 * size. The file id is parsed from the end of the message's object typed id. GetFileInfoTask
 * fetches the file and its parent folder in the background. On success it binds the header,
 * updates the input bar and then requests comments. resetState and reload both start that task, so
 * comments are always requested only after the file is known.
 */
package com.cybezo.comments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.Folder;
import com.cybezo.model.ItemInfo;
import com.cybezo.model.Message;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class FileCommentListMessage extends FileCommentList {
    /**
     * Read from the "message" argument in onCreate; GetFileInfoTask takes the file id from it.
     */
    Message message;
    /**
     * Filled by GetFileInfoTask; the header click handlers build paths from it.
     */
    ItemInfo itemInfo;

    private View headerView;
    private ImageView thumbView;
    private TextView nameView;
    private TextView descView;

    /**
     * Replaces fileItem so later loads and sends use this file. A generic type icon of 80 dp is
     * shown first, then the real thumbnail loads over it when a version key exists.
     */
    private void bindFileInfo(FileItem item) {
        this.fileItem = item;
        int iconSize = SystemHelper.dpToPx(getActivity(), 80.0F);
        if (nameView != null) {
            Bitmap icon = ImageLoaderHelper.getInstance(getActivity()).getFileIcon(FileIconUtils.getFileType(item), iconSize, iconSize);
            thumbView.setImageBitmap(icon);
            if (item.getFile_version_key() != null) {
                ImageLoaderHelper.getInstance(getActivity()).displayThumbnail(thumbView, item.getFile_version_key(), item.getId());
            }
        }
        if (nameView != null) {
            nameView.setText(item.getName());
        }

        if (descView != null) {
            // Modification time and size are joined by two spaces; the "no limited" text is passed
            // to the size formatter.
            descView.setText(Utils.formatTime(item.getModified_at()) + "  " + Utils.formatSize(item.getSize(), getString(R.string.no_limited)));
        }
    }

    private void initHeaderViews() {
        // The header's button row is hidden in this screen.
        headerView.findViewById(R.id.lin_buttons).setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header or the preview button opens the same file browser for the
                // file at its path.
                CybezoRedirector.startCommentMessageBrowser(getActivity(), fileItem, itemInfo.convertToPath());
            }
        });
        headerView.findViewById(R.id.item_info);
        thumbView = (ImageView) headerView.findViewById(R.id.album_thumb);
        nameView = (TextView) headerView.findViewById(R.id.album_name);
        descView = (TextView) headerView.findViewById(R.id.file_desc);
        headerView.findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CybezoRedirector.startCommentMessageBrowser(getActivity(), fileItem, itemInfo.convertToPath());
            }
        });

        headerView.findViewById(R.id.openDirector).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the main screen at the file's folder path.
                CybezoRedirector.startMainWithFolders(getActivity(), itemInfo.convertToPath());
            }
        });
    }

    @Override
    protected View createHeaderView() {
        // Uses the inflated file header as the empty-list header.
        return getEmptyView(headerView, getString(R.string.empty_comment));
    }

    @Override
    public void resetState() {
        // Resetting reloads the file info. The comments are only requested after that load
        // succeeds, in deliverResult.
        TaskBuilder.getInstance().startTask(new GetFileInfoTask(this));
    }

    @Override
    protected void reload() {
        resetState();
    }

    @Override
    protected String getPageName() {
        return "FileCommentListMessage";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 rebinds the header from the returned "ItemInfo". Any exception, such as
        // missing extras, is printed and the header is left as it was. Other results go to the
        // parent class.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            try {
                FileItem fileItem = (FileItem) data.getExtras().getSerializable("ItemInfo");
                bindFileInfo(fileItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (Message) getArguments().getSerializable("message");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the base view is built, and initHeaderViews, which runs after, needs it.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_info_header_new, null);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initHeaderViews();
        return view;
    }

    /**
     * Static, so the task holds the fragment only through the explicit owner field.
     */
    static class GetFileInfoTask extends BaseProcessable {
        final FileCommentListMessage owner;

        GetFileInfoTask(FileCommentListMessage owner) {
            this.owner = owner;
        }

        @Override
        protected Object process(Bundle bundle) {
            // Parses the text after the last underscore: "file_42" gives 42. With no underscore,
            // lastIndexOf returns -1 and the whole string is parsed.
            final long fileId = Long.parseLong(owner.message.getObject_typed_id().
                    substring(owner.message.getObject_typed_id().lastIndexOf("_") + 1));
            owner.itemInfo = NetworkManager.initInstance(owner.getActivity()).getFileInfo(fileId, owner);
            // getParent only runs when itemInfo is non-null, and the returned flag reports whether
            // it was loaded.
            Folder folder = owner.itemInfo != null ? owner.itemInfo.getParent() : null;
            if (folder != null) {
                // The parent folder replaces folderItem, so folder-based checks such as mentions
                // use the fetched folder.
                owner.folderItem = folder.convertToFolder();
            }
            return owner.itemInfo != null;
        }

        @Override
        protected void deliverResult(final Object result) {
            // Nothing is delivered once the activity is gone or finishing.
            if(owner.getActivity() == null || owner.getActivity().isFinishing()) {
                return;
            }
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is true only when itemInfo was fetched. The order matters: bind
                    // sets fileItem, onViewsBound then checks its permissions, and only then are
                    // comments requested.
                    if (result != null && (Boolean) result) {
                        FileItem file = owner.itemInfo.convertToFile();
                        owner.bindFileInfo(file);
                        owner.onViewsBound();
                        owner.requestComments(new Bundle());
                    }
                }
            });

        }
    }
}
