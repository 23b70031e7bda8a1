/*
 * Shows a pager of message lists, one page per message category, and connects the action bar's
 * dropdown filter and mark-all-read icon to it. onCreateView fills titles, which sets the page
 * count, then creates the adapter and a page listener. The listener keeps currentPosition in step
 * with the selected page, so getTitle and the subtitle match it, and reloads that page. Other
 * methods reach the visible list through getCurrentListFragment. Marking all read asks for
 * confirmation, runs a task, and on success reloads the list and clears notifications and the
 * badge on the UI thread.
 */
package com.cybezo.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.HomeBaseFragment;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.anim.DropdownMenuMaker.OnMenuItemClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.getui.NotifyCationSender;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.widget.view.NoScrollViewPager;
import com.cybezo.zsyp.R;

public class HomeMessageFragment extends HomeBaseFragment {

    private MessagePagerAdapter pagerAdapter;
    NoScrollViewPager viewPager;
    /**
     * Created once in onCreateView and reused for every confirmation, so it is null until the view
     * exists.
     */
    MarkAllMessageReaderTask markAllTask;
    /**
     * Index of the selected page, written by the page listener and used to pick the title in
     * getTitle.
     */
    int currentPosition = 0;
    /**
     * Null until onCreateView, so getTitle falls back to the all-messages string before then; the
     * adapter's getCount reads its length.
     */
    protected String[] titles = null;

    static class MarkAllMessageReaderTask extends BaseProcessable{

        /**
         * Supplies both the activity for the network call and the list that is reloaded
         * afterwards.
         */
        final HomeMessageFragment fragment;

        MarkAllMessageReaderTask(HomeMessageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle params) {
            // deliverResult casts this value to Boolean, so markAllMessagesRead must return a
            // Boolean.
            return NetworkManager.initInstance(fragment.getActivity()).markAllMessagesRead(fragment);
        }
        @Override
        protected void deliverResult(Object message) {
            // 清楚信息列表中的红点和通知服务
            if((Boolean)message && fragment.getActivity() != null && !fragment.getActivity().isFinishing()){
                // Posting to the UI thread keeps the list reload and the notification and badge
                // reset on the main thread, whatever thread delivers the result.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the visible page reloads here; other pages reload when they are
                        // selected, through onPageSelected.
                        fragment.reloadCurrentList();
                        // 清除通知栏
                        NotifyCationSender.cancelAll(fragment.getActivity());
                        // 角标归零
                        CybezoRedirector.broadcastUnreadCount(fragment.getActivity(), 0);
                    }
                });
            }
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDropdownMenu(v);
        }
    };

    private OnActionIconClickListener actionIconClickListener = new OnActionIconClickListener() {
        @Override
        public void onIconClick(ActionIconBeen actionIconBeen) {
            confirmMarkAllRead();
        }
    };

    private void showDropdownMenu(View v){
        DropdownMenuMaker.getInstance().showMessageFilter(
                (BaseActivity)getActivity(), new OnMenuItemClickedListener() {
                    @Override
                    public void onMenuItemClicked(View parent, final int position, String title) {
                        DropdownMenuMaker.getInstance().dismissDialog();
                        // 延迟消息切换
                        try {
                            // The page switch waits 250 ms after the menu is dismissed, and
                            // setCurrentItem with false jumps without animation. The menu position
                            // is used directly as the page index, so the menu order must match
                            // titles. An IllegalStateException from scheduling is only printed.
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(position, false);
                                }
                            },250);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void refreshCurrentList(){
        // Refreshing scrolls the visible list to its next unread message instead of reloading it.
        MessageListFragment listFragment = getCurrentListFragment();
        if(listFragment!=null && listFragment.isAdded()){
            listFragment.scrollToNextUnread();
        }
    }

    /**
     * Passes a single message only to the list on the visible page.
     */
    public void dispatchMessage(Message message){
        MessageListFragment listFragment = getCurrentListFragment();
        // isAdded is checked because instantiateItem can return a fragment whose add is still
        // pending.
        if(listFragment!=null && listFragment.isAdded()){
            listFragment.updateMessage(message);
        }
    }

    public View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public OnActionIconClickListener getActionIconClickListener() {
        return actionIconClickListener;
    }

    public void updateActionBar(){
        ActionBarHelperNew.setMarkReadAction(
                (BaseActivity)getActivity(), getTitle(),
                getMenuClickListener(),
                getActionIconClickListener());
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        MessageListFragment listFragment = getCurrentListFragment();
        if(listFragment!=null && listFragment.isAdded()){
            listFragment.onPageShown();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getTitle(){
        // After onCreateView, currentPosition 2 yields the send-message title.
        return titles == null ? getString(R.string.menu_all_message) : titles[currentPosition];
    }

    public void reloadCurrentList(){
        if(pagerAdapter!=null && viewPager!=null){
            MessageListFragment currentFragment = getCurrentListFragment();
            if(currentFragment!=null){
                currentFragment.loadMessages();
            }
        }

    }

    public MessageListFragment getCurrentListFragment(){
        // FragmentPagerAdapter returns the page already held by the child FragmentManager, or
        // builds one through getItem. Calling this before onCreateView fails because pagerAdapter
        // and viewPager are still null.
        return  (MessageListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    @Override
    protected String getAnalyticsName() {
        return "MessageTab";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        titles = new String[]{
                getString(R.string.menu_all_message),
                getString(R.string.menu_review_message),
                getString(R.string.menu_send_message),
                getString(R.string.menu_comment_message),
                getString(R.string.menu_share_message)
        };

        View rootLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_viewpager, null);
        viewPager = (NoScrollViewPager) rootLayout.findViewById(R.id.pager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new MessagePagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // currentPosition is stored first so that getTitle agrees with the new subtitle.
                currentPosition = position;
                ActionBarHelperNew.setSubtitle((BaseActivity)getActivity(), titles[position]);
                reloadCurrentList();
            }
        });
        markAllTask = new MarkAllMessageReaderTask(this);

        return rootLayout;
    }

    static class MessagePagerAdapter extends FragmentPagerAdapter {

        final HomeMessageFragment fragment;
        public MessagePagerAdapter(HomeMessageFragment fragment,FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Five pages, one per entry in titles.
            return fragment.titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            MessageListFragment fragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            // The page index selects a MessageType by enum order, so the enum needs at least five
            // constants in the same order as titles. For example, page 0 gets the first constant.
            bundle.putSerializable("messageType", MessageType.values()[position]);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    /**
     * The mark-all task starts only after the user confirms in the popup dialog.
     */
    public void confirmMarkAllRead(){
        ((BaseActivity)getActivity()).showPopDialog(getString(R.string.confirm_marked_all_msg_or_not),
                getString(R.string.ok), getString(R.string.cancel),
                new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int result, String resultData) {
                        // Only result 1 starts the task. Any other result leaves everything
                        // unchanged.
                        if(result == 1){
                            // 全部已读
                            TaskBuilder.getInstance().startTask(markAllTask);
                        }
                    }
                });
    }
}
