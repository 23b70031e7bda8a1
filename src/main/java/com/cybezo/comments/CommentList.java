/*
 * An abstract comment-list fragment that loads a set of reviews, shows them in a ListView with an
 * optional header and empty page, and drives a text/voice input bar for replying, copying,
 * reporting and deleting. onCreate reads the unread flag, onCreateView builds the views and a
 * ViewHolder that binds the input bar, and onActivityCreated shows the loading page and calls
 * reload. Loading goes through a single GetCommentListTask: its process step calls the subclass's
 * loadCommentData, and deliverResult passes the result to onCommentsLoaded on the UI thread, which
 * fills commentBundle and then the adapter. Subclasses supply the adapter, header, data loading,
 * sending and item actions through the abstract hooks.
 */
package com.cybezo.comments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.anim.SimpleAnimationListener;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.dialog.ToastType;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes.CommentItemBundle;
import com.cybezo.model.DataTypes.ReviewInfoComments;
import com.cybezo.model.Group;
import com.cybezo.model.Review;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.review.holder.ReviewInfoHolder;
import com.cybezo.task.CommentDeleteTask;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.KeyboardLayout;
import com.cybezo.widget.view.KeyboardLayout.onKybdsChangeListener;
import com.cybezo.zsyp.R;
import com.gauss.SpeexManager;
import com.nineoldandroids.animation.Animator;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class CommentList extends BaseFragment {
    protected ListView listView;
    protected CommentListAdapter adapter;
    /** 输入cotroller */
    protected EditText inputEdit;
    /** 输入框布局controller */
    protected View inputLayout;

    protected View contentView;
    protected View loadingView;
    /** 当前加载的全部评论 */
    protected CommentItemBundle commentBundle;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; it carries the
     * delayed scrolls, voice sends and keyboard show/hide posts below.
     */
    protected Handler handler = new Handler();
    /** 是否是语音模式 */
    boolean voiceMode = false;
    private CustomRefreshLayout refreshLayout;
    RelativeLayout emptyView;
    ViewHolder viewHolder;
    /**
     * Read from the arguments in onCreate and used only by the next setComments call, which then
     * clears it.
     */
    private boolean hasUnreadMsg = false;
    /** 赋值加载到adapter 的时候是否要移动到底部 */
    boolean needScrollToBottom = false;
    /**
     * One task instance is reused by every requestComments call.
     */
    private GetCommentListTask commentListTask = new GetCommentListTask(this);

    /**
     * Takes a raw ListView position (header rows included) and converts it to a child index by
     * subtracting the first visible position. For example, position 7 with position 4 first on
     * screen gives child 3. Rows scrolled off screen have no child, and then nothing happens.
     */
    private void updateItemState(int adapterPosotion, int backgroundRes) {
        View view = listView.getChildAt(adapterPosotion - listView.getFirstVisiblePosition());
        if (view != null && view.getTag() != null && view.getTag() instanceof ReviewInfoHolder) {
            ReviewInfoHolder holder = (ReviewInfoHolder) view.getTag();
            holder.setBackgroundRes(backgroundRes);

        }
    }

    /**
     * Builds the empty view only once and caches it; later calls return the cached view and ignore
     * their new arguments. The header, if given, is pinned to the top, and the inflated empty page
     * sits below it.
     */
    public View getEmptyView(View headerView, final String text) {
        if (emptyView == null) {
            emptyView = new RelativeLayout(getActivity());
            if (headerView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                emptyView.addView(headerView, params);
            }
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Sizing runs only while the adapter has no items.
                    if (adapter.isEmpty()) {
                        View emptyPage = emptyView.findViewById(R.id.emptypage);
                        if (emptyPage != null) {
                            ViewGroup.LayoutParams params = emptyPage.getLayoutParams();
                            // The empty page takes the list height left over after the whole empty
                            // view. For example, a 1000 px list with a 400 px empty view gives 600
                            // px. Any result under 120 dp is raised to 120 dp.
                            params.height = listView.getHeight() - emptyView.getHeight();
                            int minSize = SystemHelper.dpToPx(getActivity(), 120.0F);
                            if (params.height < minSize) {
                                params.height = minSize;
                            }
                            emptyPage.setLayoutParams(params);
                            emptyPage.invalidate();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            emptyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {

                            emptyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (headerView != null) {
                headerParams.addRule(RelativeLayout.BELOW, headerView.getId());
            }
            // Inflated with no parent, so its size comes from headerParams when it is added below.
            View dataItemView = LayoutInflater.from(getActivity()).inflate(R.layout.page_comment_empty, null);
            ((TextView) dataItemView.findViewById(R.id.emptypagecontent)).setText(text);
            emptyView.addView(dataItemView, headerParams);
            // A ListView expects AbsListView.LayoutParams on its rows, so this lets the container
            // sit in the list.
            android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
        }
        return emptyView;
    }

    protected abstract void initInputViews();

    public abstract void onItemAction(int position);

    /**
     * 执行删除动画，等删除完成的时候删除Review
     */
    public void animateRemoveReview(final int position, final Review result) {
        // Wrapped in runOnUiThread so task callbacks such as sendDeleteRequest can call it from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && result != null && listView != null) {
                    // Header rows come first in the list, so the review position is shifted by the
                    // header count and then made relative to the first visible position. If there
                    // is no child, the review is removed at once without animation.
                    View child = listView.getChildAt(position + listView.getHeaderViewsCount()
                            - listView.getFirstVisiblePosition());
                    if (child != null) {
                        // Removal of the data waits for the animation to end, so the row does not
                        // vanish before it has animated out.
                        CybezoAnimationUtils.animateRemove(baseActivity, child, new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removeReview(result);
                            }
                        });
                    } else {
                        removeReview(result);
                    }
                }
            }
        });
    }

    /**
     * When the delete task reports true, the row is animated out. When the server reports
     * bad_resource_id, the comment is already gone, so it is removed locally too and the message
     * is replaced with the not-exist text. Every exception is then still passed to the fragment's
     * handleException.
     */
    protected void sendDeleteRequest(Bundle args, final int position, final Review review) {
        TaskBuilder.getInstance().startTask(new CommentDeleteTask((BaseActivity) getActivity()) {

            @Override
            protected void deliverResult(Object result) {
                if ((Boolean) result == true) {
                    animateRemoveReview(position, review);
                }
            }

            @Override
            public boolean handleException(NetworkException e) {
                if (NetExcep.bad_resource_id.equals(e.getExceptionType())) {
                    e.setMessage(baseActivity.getString(R.string.comment_not_exist));
                    animateRemoveReview(position, review);
                }
                CommentList.this.handleException(e);
                return false;
            }
        }, args);
    }

    /**
     * 在@框中输入数据
     *
     * @param textWatcher
     *         用于标记@的id 和 name 的列表
     * @param owner
     *         要@的用户，可为 null
     */
    public void insertAtUser(AtTextWatcher textWatcher, User owner) {
        // Any draft is discarded and the watcher's mention state is reset before anything is
        // inserted.
        inputEdit.setText("");

        if (textWatcher != null) {
            textWatcher.reset();
        }
        if (owner != null) {
            // The report label plus "@" comes first. insertAtUsers then builds the owner token
            // after the cursor, which is set to the end on the next lines.
            inputEdit.setText(getString(R.string.report) + "@");
            ArrayList<User> recivers = new ArrayList<User>();
            recivers.add(owner);
            inputEdit.setSelection(inputEdit.getText().length());
            insertAtUsers(recivers, textWatcher);
            // append changes the Editable in place. setText then replaces the content and moves
            // the cursor, so the selection is set back to the end afterwards.
            inputEdit.setText(inputEdit.getText().append(":"));
            inputEdit.setSelection(inputEdit.getText().length());
        }
    }

    /**
     * Once the last review is gone, the empty page is shown in place of the list.
     */
    protected void removeReview(Review result) {
        adapter.removeReview(result);
        if (adapter.isEmpty()) {
            showEmptyPage();
        }
    }

    protected void onCommentsLoaded(Object result) {
        // A null result leaves the loading page and the refresh spinner as they were.
        if (result != null) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            refreshLayout.stopRefreshing();
            // The adapter is attached lazily on the first non-null result, so scrollToBottom does
            // nothing before then.
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            if (result != null && result instanceof CommentItemBundle) {
                commentBundle = (CommentItemBundle) result;
            } else if (result != null && result instanceof ReviewInfoComments) {
                commentBundle = new CommentItemBundle();
                commentBundle.comment_count = ((ReviewInfoComments) result).review_comment_count;
                commentBundle.comments = ((ReviewInfoComments) result).review_comments;
            }
            if (commentBundle != null) {
                setComments(commentBundle.comments);
            }
        }
    }

    public abstract void onDeleteItem(int position);

    /**
     * 输入评论输入框中原有的内容，也输入一行原来评论中 @用户的列表
     *
     * @param users
     *         用户的列表
     * @param textWatcher
     *         用于标记@的id 和 name 的列表
     */
    public void insertAtUsers(ArrayList<? extends User> users, AtTextWatcher textWatcher) {
        // An empty list does nothing.
        if (users.size() > 0) {
            String inputText = inputEdit.getText().toString();
            int selection = inputEdit.getSelectionStart();
            // 光标前的内容
            StringBuilder totalContent = new StringBuilder(inputText.substring(0, selection));
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (i > 0) {
                    totalContent.append("@");
                }
                // Department is checked before is_group and uses its group id, not its user id.
                // Plain users become "[id:name] " and groups become "[g-id:name] ".
                if (user instanceof Department) {
                    Department department = (Department) user;
                    totalContent.append("[g-").append(department.getGroup_id()).append(":").append(user.getName())
                            .append("] ");

                } else if (!user.is_group()) {
                    totalContent.append("[").append(user.getId()).append(":").append(user.getName()).append("] ");
                } else {
                    totalContent.append("[g-").append(user.getId()).append(":").append(user.getName()).append("] ");
                }

            }
            // 光标后的内容
            if (selection < inputText.length()) {
                totalContent.append(inputText.substring(selection));
            }
            if (textWatcher != null) {
                // The combined text goes only to the watcher. With a null watcher, the field keeps
                // its old text and only gets focus.
                textWatcher.showMentions(totalContent.toString());
            }
            focusInput();
        }
    }

    /**
     * Joins the names with "、", adding a count in brackets after each group, and appends the
     * no-permission message. For example, users A and B with group G of 5 give "A、B、G(5)" and then
     * the message. A null list is skipped.
     */
    public void showNoPermissionDialog(ArrayList<User> users, ArrayList<Group> groups) {
        StringBuilder groupString = new StringBuilder();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                groupString.append(users.get(i).getName());

                // The separator follows every user but the last one. The last user also gets one
                // when at least one group follows.
                if (users.size() > 0 && i < users.size() - 1 || (groups != null && groups.size() > 0)) {
                    groupString.append("、");
                }
            }
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                groupString.append(groups.get(i).getName());
                groupString.append("(").append(groups.get(i).getUser_count()).append(")");
                if (groups.size() > 0 && i < groups.size() - 1) {
                    groupString.append("、");
                }
            }
        }
        groupString.append(baseActivity.getString(R.string.no_comment_permission_and_cant_recive_msg));
        MessageBoxFactory.createAlertBox(getString(R.string.tips), getString(R.string.ok), ALERT_TYPE.ERROR, groupString
            .toString()).show(getChildFragmentManager(), "invalidpermission");
    }

    /**
     * 滑动到底部（input 为 false 时滑动到顶部）
     */
    public void scrollToBottom(boolean input) {
        // Uses the count from the list's own adapter. Passing false jumps to the first row
        // instead.
        if (listView != null && listView.getAdapter() != null) {
            listView.setSelection(input ? listView.getAdapter().getCount() : 0);
        }
    }

    /** 创建列表头部视图，可为 null */
    protected abstract View createHeaderView();

    /**
     * 发送语音评论的请求
     *
     * @param bundle
     *         参数包
     */
    protected abstract void sendVoice(Bundle bundle);

    /** 设置评论 */
    protected void setComments(Review[] comments) {
        // Emptiness is judged from commentBundle, not from the argument, so callers pass
        // commentBundle.comments.
        if (!isCommentsEmpty()) {
            hideEmptyPage();
            ArrayList<Review> list = new ArrayList<Review>();
            list.addAll(Arrays.asList(comments));
            // Notes whether the new list is longer than the one the adapter held before it is
            // replaced.
            boolean added = adapter.getCount() < list.size();
            adapter.setItems(list);
            // Because && binds before ||, this is (first load with unread messages) or (later load
            // that grew). For example, a refresh with 10 rows shown and 12 returned scrolls; a
            // first load with no unread messages does not.
            if (needScrollToBottom && hasUnreadMsg || (!needScrollToBottom && added)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom(true);
                    }
                }, 300L);
            }
            // Both flags apply to one load only. The empty branch below leaves them set.
            hasUnreadMsg = false;
            needScrollToBottom = false;
        } else {
            adapter.setItems(new ArrayList<Review>());
            showEmptyPage();
        }
    }

    protected abstract void sendComment(Bundle args);

    protected abstract void onViewsBound();

    /**
     * 处理请求异常
     */
    public void onRequestError(NetworkException e) {
        // A validation error gets its own toast. Every other case, a null e included, goes to
        // handleException.
        if (e != null && e.getExceptionType() == NetExcep.action_validation_error) {
            MessageBoxFactory.showToastOfType(getActivity(), getString(R.string.exception_invalid_contact),
                ToastType.error);
        } else {
            handleException(e);
        }
    }

    protected abstract Object loadCommentData(Bundle args);

    /**
     * 显示发送加载
     */
    public void showSending() {
        MessageBoxFactory.showLoading(getActivity(), getString(R.string.sending));
    }

    public void requestComments(Bundle args) {
        TaskBuilder.getInstance().startTask(commentListTask, args, false);
    }

    /**
     * 显示发送成功消息，并且清空输入框
     */
    public void onSendSuccess() {
        MessageBoxFactory.showSuccessMessage(baseActivity.getString(R.string.has_been_sent));
        if (inputEdit != null) {
            inputEdit.setText("");
            SystemHelper.hideSoftInput(inputEdit);
        }
    }

    /**
     * 创建Adapter
     * 
     * @return CommentListAdapter 评论列表adapter
     */
    public abstract CommentListAdapter createAdapter();

    public abstract void resetState();

    protected void reload() {
        // Subclass state is reset before a fresh request with an empty Bundle.
        resetState();
        requestComments(new Bundle());
    }

    /**
     * 显示空页面
     */
    public void showEmptyPage() {
        // Does nothing until getEmptyView has built the empty container.
        if (emptyView != null) {
            emptyView.findViewById(R.id.emptypage).setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyPage() {
        if (emptyView != null) {
            emptyView.findViewById(R.id.emptypage).setVisibility(View.GONE);
        }
    }

    public EditText getInputEditText() {
        return inputEdit;
    }

    public void focusInput() {
        if (inputEdit != null && inputEdit.getText() != null) {
            inputEdit.requestFocus();
            SystemHelper.showSoftInput(inputEdit);
            Editable text = inputEdit.getText();
            // Puts the cursor after the last character so typing continues at the end.
            Selection.setSelection(text, inputEdit.getText().length());
        }
    }

    /**
     * 刷新列表，滚动到底部，显示发送成功
     */
    public void refreshAfterSend() {
        // The request completes later, so the 500 ms scroll may run before the new rows arrive.
        // setComments also scrolls when the row count grew.
        requestComments(new Bundle());
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom(true);
            }
        }, 500L);
        onSendSuccess();
    }

    /**
     * 隐藏底部输入栏
     */
    public void hideInputBar() {
        if (inputLayout != null) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 加载前显示加载页
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Makes the first load scroll to the bottom only when the arguments reported unread
        // messages.
        needScrollToBottom = true;
        reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to false when the "has_unread_msg" key is absent.
            hasUnreadMsg = getArguments().getBoolean("has_unread_msg", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KeyboardLayout keyboardLayout = (KeyboardLayout) inflater.inflate(R.layout.commentlist, null);
        keyboardLayout.setOnkbdStateListener(new onKybdsChangeListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // -3：软键盘弹出
                if (state == -3) {
                    scrollToBottom(true);
                }
            }
        });
        contentView = keyboardLayout.findViewById(R.id.comment_content);
        loadingView = keyboardLayout.findViewById(R.id.loading);
        inputLayout = keyboardLayout.findViewById(R.id.layout_input);
        listView = (ListView) keyboardLayout.findViewById(R.id.commentList);
        // A touch-driven scroll hides the soft keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    SystemHelper.hideSoftInput(inputEdit);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        View headerView = createHeaderView();
        if (headerView != null) {
            // Passing false makes the header row not selectable, so the click listeners below are
            // not called for it.
            listView.addHeaderView(headerView, null, false);
        }
        // Created here but attached to the list only in onCommentsLoaded.
        adapter = createAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Listener positions count header rows, so the header count is subtracted to get
                // the adapter index. Only view types 2, 3, 5 and 6 respond to a tap. The keyboard
                // is shown 200 ms later.
                int type = adapter.getItemViewType(position - listView.getHeaderViewsCount());
                if (type == 2 || type == 5 || type == 3 || type == 6) {
                    onItemAction(position - listView.getHeaderViewsCount());
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SystemHelper.showSoftInput(getInputEditText());
                        }
                    }, 200L);
                }
            }
        });
        // Menu callbacks identify the chosen item by comparing its title with these labels.
        final String cancel = getActivity().getString(R.string.cancel);
        final String copy = getActivity().getString(R.string.copy);
        final String delete = getActivity().getString(R.string.delete);
        final String report = getActivity().getString(R.string.report);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int postion, long id) {
                // actuallyPosition indexes the adapter, while the raw postion is kept for
                // updateItemState, which works with the list's children, header rows included.
                final int actuallyPosition = postion - listView.getHeaderViewsCount();
                MenuItemBeen[] menuItemBeens = null;
                PopDialogCallBack popDialogCallBack = new PopDialogCallBack() {

                    @Override
                    public void onResult(int position, String title) {
                        updateItemState(postion, R.drawable.listview_item_bg);

                        if (copy.equals(title)) {
                            // Copies the text shown in the row's desc view, not a field of the
                            // review.
                            String content = ((TextView) view.findViewById(R.id.desc)).getText().toString();
                            ThirdPartyRedirect.copyToClipboard(getActivity(), content);
                            MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.copied_to_clipboard));
                        } else if (delete.equals(title)) {
                            onDeleteItem(actuallyPosition);
                        } else if (report.equals(title)) {
                            onItemAction(actuallyPosition);
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SystemHelper.showSoftInput(getInputEditText());
                                }
                            }, 200L);
                        }
                    }

                    @Override
                    public void onCancel() {
                        updateItemState(postion, R.drawable.listview_item_bg);
                    }
                };
                // A voice review never offers copy. By view type: 1, 4, 7 and 8 give copy and
                // delete; 2 gives copy, report and delete; 3, 5 and 6 give copy and report; any
                // other type gives copy alone.
                boolean isVoice = adapter.getReviewAt(actuallyPosition).is_voice;
                switch (adapter.getItemViewType(actuallyPosition)) {
                    case 1:
                    case 4:
                    case 7:
                        if (isVoice) {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(delete)};
                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy), new MenuItemBeen(delete)};
                        }
                        break;
                    case 2:
                        if (isVoice) {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(report),
                                new MenuItemBeen(delete)};
                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy),
                                new MenuItemBeen(report), new MenuItemBeen(delete)};
                        }

                        break;
                    case 3:
                    case 6:
                        if (isVoice) {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(report)};
                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy),
                                new MenuItemBeen(report)};
                        }
                        break;
                    case 5:
                        if (isVoice) {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(report)};
                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy),
                                new MenuItemBeen(report)};
                        }
                        break;
                    case 8:
                        if (isVoice) {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(delete)};
                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy),
                                new MenuItemBeen(delete)};
                        }

                        break;
                    default:
                        if (isVoice) {

                        } else {
                            menuItemBeens = new MenuItemBeen[] {new MenuItemBeen(copy)};
                        }

                        break;
                }
                // A voice item of an unlisted type has no menu, so it is neither highlighted nor
                // shown a menu. The long click is still consumed because true is returned.
                if (menuItemBeens != null && menuItemBeens.length > 0) {
                    // The pressed background is restored in both onResult and onCancel.
                    updateItemState(postion, R.color.list_view_item_press);
                    ((BaseActivity) getActivity()).showBottomMenu(null, cancel, popDialogCallBack, menuItemBeens);
                }
                return true;
            }
        });
        refreshLayout = (CustomRefreshLayout) keyboardLayout.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh scrolls only when the reload brings more rows.
                needScrollToBottom = false;
                reload();
            }
        });
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SystemHelper.hideSoftInput(inputEdit);
                }
                // Returning false lets the touch carry on to the refresh layout and the list.
                return false;
            }
        });
        // Built last: its bindViews assigns inputEdit and calls initInputViews and onViewsBound,
        // so those hooks see listView and adapter already set.
        viewHolder = new ViewHolder(this, getActivity(), keyboardLayout);
        return keyboardLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops and the record button is disabled while paused. Hiding the keyboard is
        // posted to the handler instead of done at once.
        viewHolder.stopVoice();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SystemHelper.hideSoftInput(inputEdit);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables recording. The keyboard is shown again only if the input kept its focus
        // through the pause.
        viewHolder.enableRecord();
        // 处理键盘显示问题
        if (inputEdit.isFocused()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SystemHelper.showSoftInput(inputEdit);
                }
            });
        }
    }

    /**
     * 显示评论输入框
     */
    public void showInputBar() {
        if (inputLayout != null) {
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isCommentsEmpty() {
        // True for a missing bundle, a null array or a zero-length array.
        return commentBundle == null || commentBundle.comments == null || commentBundle.comments.length == 0;
    }

    /** 加载数据 */
    static class GetCommentListTask extends BaseProcessable {
        final CommentList list;

        GetCommentListTask(final CommentList list) {
            this.list = list;
        }

        @Override
        protected Object process(Bundle args) {
            return list.loadCommentData(args);
        }

        @Override
        protected void deliverResult(final Object result) {
            // Results that arrive after the activity is gone or finishing are dropped.
            if (list.getActivity() != null && !list.getActivity().isFinishing()) {
                list.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.onCommentsLoaded(result);
                    }
                });
            }
        }
    }

    /**
     * Owns the input bar's buttons and switches it between text entry and voice recording, sharing
     * voiceMode and inputEdit with the fragment.
     */
    static class ViewHolder {
        final CommentList commentList;
        private RelativeLayout bottomBar;
        private View audioSendButton;
        private TextView recordButton;
        private View sendButton;

        public ViewHolder(CommentList list, Context context, View view) {
            this.commentList = list;
            this.bindViews(view);
        }

        protected void stopVoice() {
            SpeexManager.getInstance().stopPlay();
            // Reads the record button through the fragment's viewHolder, which is this holder once
            // onCreateView has assigned it.
            if (commentList.viewHolder.recordButton != null) {
                commentList.viewHolder.recordButton.setEnabled(false);
                commentList.viewHolder.recordButton.clearFocus();
            }
        }

        public void bindViews(View view) {

            audioSendButton = (view.findViewById(R.id.audio_send));

            sendButton = view.findViewById(R.id.btn_send);
            // inputEdit is assigned before initInputViews, so the subclass hook can use it.
            commentList.inputEdit = (EditText) view.findViewById(R.id.et_sendmessage);
            bottomBar = (RelativeLayout) view.findViewById(R.id.btn_bottom);
            recordButton = (TextView) view.findViewById(R.id.btn_rcd);
            commentList.initInputViews();
            audioSendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The same button toggles between modes based on the shared voiceMode flag.
                    if (commentList.voiceMode) {
                        showTextMode();
                    } else {
                        showVoiceMode();
                    }
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendText();
                    SystemHelper.hideSoftInput(commentList.inputEdit);
                }

            });
            commentList.inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Sends on the IME send action or on an Enter key release. Returning true
                    // consumes every editor action, including ones that send nothing.
                    if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event
                        .getAction() == KeyEvent.ACTION_UP))) {
                        sendText();
                        SystemHelper.hideSoftInput(commentList.inputEdit);
                    }
                    return true;
                }
            });
            recordButton.setOnTouchListener(new AudioEventTouchListener(commentList.baseActivity, commentList
                .getChildFragmentManager(), recordButton) {

                @Override
                public void onRecordFinished(final String data, final long duration) {
                    // The recording is sent 300 ms after it finishes, in a Bundle with the keys
                    // "voice_data" and "voice_length".
                    commentList.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("voice_data", data);
                            bundle.putLong("voice_length", duration);
                            commentList.sendVoice(bundle);
                        }
                    }, 300L);
                }
            });
            commentList.onViewsBound();
        }

        protected void enableRecord() {
            if (commentList.viewHolder.recordButton != null) {
                commentList.viewHolder.recordButton.setEnabled(true);
            }
        }

        /** 发送文字 */
        protected void sendText() {
            Bundle bundle = new Bundle();
            String content = commentList.inputEdit.getText().toString();
            // Only empty text is skipped; whitespace-only text is still sent. The field is not
            // cleared here, because onSendSuccess does that.
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
                commentList.sendComment(bundle);
            }
        }

        public void showTextMode()

        {
            // Text mode hides the record button, shows the typing bar, swaps the icon and then
            // focuses the input with the keyboard up.
            recordButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            commentList.voiceMode = false;
            ((ImageView) audioSendButton).setImageResource(R.drawable.laba_a);
            commentList.inputEdit.requestFocus();
            SystemHelper.showSoftInput(commentList.inputEdit);
        }

        public void showVoiceMode() {
            // Voice mode is the reverse: it shows the record button, hides the typing bar, and
            // drops the keyboard and focus.
            recordButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            ((ImageView) audioSendButton).setImageResource(R.drawable.chatting_setmode_voice_btn);
            commentList.voiceMode = true;
            SystemHelper.hideSoftInput(commentList.inputEdit);
            commentList.inputEdit.clearFocus();

        }

    }

}
