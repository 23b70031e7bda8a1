/*
 * Fragment that lists the messages of one category fetched from the server and acts on taps and
 * long presses. Each load runs getMessages in a background task and hands the result to
 * showMessages, which replaces the shared list the adapter reads. Loads start when the activity is
 * created, when the page is shown, after a message update and after a delete. The category must be
 * in the arguments before onCreate reads it. For the all category, showMessages also sums the
 * unread counts, then stores and broadcasts the total.
 */
package com.cybezo.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.model.UserInfo;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.task.MessageDeleteTask;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * One message category ("messageType") of the messages tab. A row opens the message's screen, a
 * long press offers to delete it. The full list also keeps the unread count on the tab.
 */
public class MessageListFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate; it chooses which messages the server returns and
     * whether the unread total is published.
     */
    MessageType messageType;
    ListView listView;
    /**
     * The adapter's backing list; each load replaces its whole content.
     */
    final ArrayList<Message> messages = new ArrayList<>();
    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message, null);
                // One holder per inflated row, reused when the row is recycled.
                convertView.setTag(new MessageInfoHolder(getActivity(), convertView));
            }
            ((MessageInfoHolder) convertView.getTag()).bind(messages.get(position));
            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a serializable messageType, or this
        // lookup fails.
        messageType = (MessageType) getArguments().getSerializable("messageType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage(messages.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(messages.get(position));
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessages();
    }

    public void onPageShown() {
        loadMessages();
    }

    /**
     * A message added or read elsewhere: the list is fetched again.
     */
    public void updateMessage(Message message) {
        loadMessages();
    }

    public void loadMessages() {
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle params) {
                return NetworkManager.initInstance(getActivity()).getMessages(messageType, 1, MessageListFragment.this);
            }

            @Override
            protected void deliverResult(Object result) {
                // A null result means no data arrived. A null activity means the fragment was
                // detached while the request ran, so the list and settings are left as they are.
                if (result != null && getActivity() != null) {
                    showMessages(((DataTypes.MessageBundle) result).messages);
                }
            }
        });
    }

    void showMessages(ArrayList<Message> list) {
        // Clearing first keeps repeated loads from duplicating rows.
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        if (messageType == MessageType.all) {
            int unread = 0;
            for (Message message : list) {
                // Negative counts are taken as zero; for example, counts 2, -1 and 3 give a total
                // of 5.
                unread += Math.max(message.getUnread_count(), 0);
            }
            UserInfo contact = SettingProvider.getContact(getActivity());
            // Without a stored contact, only the broadcast carries the new total.
            if (contact != null) {
                contact.setUnread_message_count(unread);
                SettingProvider.saveContact(getActivity(), contact);
            }
            CybezoRedirector.broadcastUnreadCount(getActivity(), unread);
        }
    }

    /**
     * Scrolls to the first unread message below the top row, starting again from the top when
     * there is none below.
     */
    public void scrollToNextUnread() {
        if (listView == null || messages.isEmpty()) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        for (int i = 1; i <= messages.size(); i++) {
            // The index wraps past the end, and because i runs up to size the top row itself is
            // checked last. Example: with 5 messages, top row 3 and only message 1 unread, indices
            // 4, 0 and 1 are tried and the list jumps to 1.
            int index = (first + i) % messages.size();
            if (messages.get(index).getUnread_count() > 0) {
                listView.setSelection(index);
                return;
            }
        }
    }

    void openMessage(Message message) {
        Activity activity = getActivity();
        // MessageType.create maps the raw type; types without a case here open nothing.
        switch (MessageType.create(message.getType())) {
            case review:
                CybezoRedirector.startReviewDetailNew(activity, message);
                break;
            case comment:
                CybezoRedirector.startFileCommentMessage(activity, message);
                break;
            case share_link:
                CybezoRedirector.startShareInfo(activity, message);
                break;
            case collab:
                CybezoRedirector.startCollabInfoNew(activity, message);
                break;
            default:
                break;
        }
    }

    void confirmDelete(final Message message) {
        ((BaseActivity) getActivity()).showPopDialog(getString(R.string.confirm_delete_message_or_not), getString(R.string.delete), getString(R.string.cancel), new PopDialogCallBack() {
            @Override
            public void onResult(int which, String text) {
                // The delete task takes an array of ids; here it holds only the pressed message.
                Bundle params = new Bundle();
                params.putLongArray("message_ids", new long[]{message.getId()});
                TaskBuilder.getInstance().startTask(new MessageDeleteTask((BaseActivity) getActivity()) {
                    @Override
                    public boolean handleException(NetworkException exception) {
                        // Errors go to the fragment's own handler instead of the task's default
                        // one.
                        return MessageListFragment.this.handleException(exception);
                    }

                    @Override
                    protected void deliverResult(Object result) {
                        // Reloads only while attached, so the deleted message drops out of the
                        // shown list.
                        if (getActivity() != null) {
                            loadMessages();
                        }
                    }
                }, params);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected String getPageName() {
        return MessageListFragment.class.getSimpleName();
    }
}
