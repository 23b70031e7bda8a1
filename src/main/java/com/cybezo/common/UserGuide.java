/*
 * Shows the app's one-time hints and remembers which ones the user has seen, as boolean flags in
 * one SharedPreferences file. Hints take three forms: multi-step overlays built with
 * ShowTipsBuilder, single popups anchored to a view through showSimpleTips, and OK-only message
 * boxes from MessageBoxFactory. Each show method reads the matching is...Shown flags, builds only
 * unseen hints, and writes the flag from a click or dismiss callback. The static fields
 * messageBox, tipsView and tipsDialog hold whatever hint is up so guarded callers skip a second
 * one, and callbacks clear them; some callbacks call their show method again to reach the next
 * unseen hint.
 */
package com.cybezo.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.preview.holder.ViewerButtonHolder;
import com.cybezo.userguide.ShowTipsBuilder;
import com.cybezo.userguide.ShowTipsView;
import com.cybezo.userguide.ShowTipsView.TransportMode;
import com.cybezo.userguide.ShowTipsViewInterface;
import com.cybezo.userguide.TipsSteps;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.widget.optiondialog.OptionSystemConfig;
import com.cybezo.widget.tips.EasyDialog;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class UserGuide {
    /**
     * Message box currently open from showCollabGuide, showFileSortGuide,
     * showCollabWithPermissionGuide or showDepartmentGuide. Each of those does nothing while it is
     * non-null, so only one of these boxes is open at a time. Both the OK click and the dismiss
     * callback of each box set it back to null.
     */
    static BaseMessageBox messageBox;

    /**
     * Overlay currently shown by a ShowTipsBuilder method. showFolderListTips returns early while
     * it is non-null; the close callbacks in showMoreMenuTips and showFolderListTips set it back
     * to null.
     */
    static ShowTipsView tipsView = null;
    /**
     * Anchored popup currently shown by showSimpleTips. Every caller of showSimpleTips shows
     * nothing while it is non-null, and every dismiss callback passed in clears it, which is what
     * lets the next popup appear.
     */
    static EasyDialog tipsDialog = null;

    /**
     * Inflates simple_tips, writes msg into tips_text in the colour color, and shows it in an
     * EasyDialog anchored to targetView, with outColor as the dialog background, an alpha fade in
     * from 0.2 to 1 and out to 0 over 200 units each, 16 dp side margins and dismissal on an
     * outside touch. gravity goes to EasyDialog.setGravity unchanged, so the values 0, 1 and 4
     * that callers pass keep EasyDialog's meaning. The dialog is stored in tipsDialog before
     * show(), so callers see a popup as busy at once.
     */
    private static void showSimpleTips(Context context, EasyDialog.OnEasyDialogDismissed dismissed, String msg, View targetView,
                                       int outColor, int color, int gravity) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.simple_tips, null);
        TextView textView = (TextView) view.findViewById(R.id.tips_text);
        textView.setTextColor(color);
        textView.setText(msg);
        tipsDialog = new EasyDialog(context)
                .setLayout(view)
                .setBackgroundColor(outColor)
                .setGravity(gravity)
                .setLocationByAttachedView(targetView)
                .setAnimationAlphaShow(200, 0.2f, 1.0f)
                .setAnimationAlphaDismiss(200, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(SystemHelper.dpToPx(context, 16f), SystemHelper.dpToPx(context, 16f))
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans));
        // The dismiss callback is where each caller records its flag and sets tipsDialog back to
        // null; it is attached before show() so a dismissal cannot happen before it is in place.
        tipsDialog.setOnEasyDialogDismissed(dismissed);
        tipsDialog.show();
    }

    /**
     * Every flag below lives in the one preferences file named by
     * CybezoConfiguration.preferenceName. The key strings are the stored identity of each flag:
     * renaming one makes existing installs show that hint again, and two methods using the same
     * key would share one flag.
     */
    public static void setFolderGuideShown(Context context, boolean bShow) {
        // Written true when the folder step of showFolderListTips is clicked. Once it is true,
        // showFolderListTips first tries the external collaboration folder popup through
        // tryShowCollabFolderTips.
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_folder", bShow);
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so an is...Shown read right after this already sees the new value.
        editor.apply();
    }

    /**
     * Two stages, one per call. While the mark guide is unseen and the action bar has a more
     * button, it shows a one-step overlay circling that button and returns. Clicking that step
     * records the mark flag and calls this method again, which then falls through to the second
     * stage: the director-change popup on the search bar, shown only if the file-stack flag is
     * unset and the activity is not finishing.
     */
    public static void showMoreMenuTips(final BaseActivity activity) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.tips_uploadpic, null);

        if (!isMarkGuideShown(activity)) {
            // getActionView can return null when the more action is absent; then the first stage
            // is skipped even with its flag unset, and the second stage is tried in the same call.
            View moreView = ActionBarHelperNew.getActionView(activity, Action.more);
            if (moreView != null) {

                // The content is the tips_uploadpic layout, placed at the top end of the circle;
                // the last argument is 25 dp converted to pixels for this screen.
                TipsSteps moreStep = new TipsSteps(moreView,
                        view, TransportMode.Circle,
                        Gravity.END | Gravity.TOP, SystemHelper.dpToPx(activity, 25f));
                tipsView = new ShowTipsBuilder(activity)
                        .setSteps(new TipsSteps[]{moreStep})
                        .setDelay(300).build();
                tipsView.show(activity);
                tipsView.setShowTipsViewInterface(new ShowTipsViewInterface() {
                    @Override
                    public void onTipsClosed() {
                        // Closing without a step click leaves the mark flag unset, so the overlay
                        // can come back on the next call while the more button exists.
                        // tipsFinished is set here even though this method never clears it.
                        CybezoConfiguration.tipsFinished = true;
                        tipsView = null;
                    }

                    @Override
                    public void onStepClicked(View view) {
                        // The flag must be written before the recursive call, or that call would
                        // still see the guide as unseen and build the same overlay again. The
                        // recursive call only reaches the popup stage, which uses tipsDialog, so
                        // clearing tipsView afterwards does not touch the new hint.
                        setMarkGuideShown(activity, true);
                        showMoreMenuTips(activity);
                        tipsView = null;
                    }
                });
                // Returning here keeps the director-change popup from opening over the overlay; it
                // comes later through the step click.
                return;
            }
        }
        // Reached when the mark guide was already seen or no more button was found.
        if (!isFileStackGuideShown(activity) && activity != null && !activity.isFinishing()) {
            showDirectorChangeTips(activity, ActionBarHelperNew.getSearchBar(activity));
        }
    }

    /**
     * 协同成员页 邀请按钮与协同详情按钮的提示
     */
    public static void showCollaberTips(final BaseActivity activity, int memberCount, View btnCollabDetail, TextView btnInvitcollab) {
        // Both hint contents inflate the same tips_uploadpic layout and differ only in their text,
        // which is why the click callback tells them apart by text rather than by view id.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.tips_uploadpic, null);
        View viewDetail = inflater.inflate(R.layout.tips_uploadpic, null);
        TextView textView = (TextView) view.findViewById(R.id.tips_text);
        textView.setText(activity.getString(R.string.tips_invite_collaber));
        ((TextView) viewDetail.findViewById(R.id.tips_text)).setText(activity.getString(R.string.tips_collaber_detail));
        ArrayList<TipsSteps> steps = new ArrayList<>();
        if (!isInviteCollabGuideShown(activity)) {
            // The invite step needs the button to be on screen now (isShown), not just non-null.
            if (btnInvitcollab != null && btnInvitcollab.isShown()) {
                TipsSteps invitCollabStep = new TipsSteps(
                        btnInvitcollab, view, TransportMode.Circle,
                        Gravity.END | Gravity.TOP, SystemHelper.dpToPx(activity, 20f));
                steps.add(invitCollabStep);
            }
        }
        // The detail step is offered only when memberCount is above 0 and the button exists.
        if (!isCollabDetailGuideShown(activity) && memberCount > 0 && btnCollabDetail != null) {

            // Centre of the detail button in window coordinates, passed with the rectangle mode: a
            // button at (100, 400) that is 60 by 40 px gives x = 100 + 30 = 130 and y = 400 + 20 =
            // 420.
            int[] location = new int[2];
            btnCollabDetail.getLocationInWindow(location);
            int x = location[0] + btnCollabDetail.getWidth() / 2;
            int y = location[1] + btnCollabDetail.getHeight() / 2;
            TipsSteps inviteCollabStep = new TipsSteps(
                    btnCollabDetail, viewDetail, TransportMode.Rect,
                    Gravity.START | Gravity.TOP, x, y, SystemHelper.dpToPx(activity, 20f));
            steps.add(inviteCollabStep);
        }

        // With both flags set or neither button usable, the list is empty, no overlay is built and
        // tipsFinished is left as it was.
        if (steps.size() > 0) {
            // The array is sized to the list so toArray fills it in place; the list order, invite
            // before detail, is the step order handed to the builder.
            TipsSteps[] tipsSteps = new TipsSteps[steps.size()];
            tipsView = new ShowTipsBuilder(activity)
                    .setSteps(steps.toArray(tipsSteps))
                    .setDelay(300).build();
            tipsView.show(activity);
            // tipsFinished stays false from here until onTipsClosed below runs.
            CybezoConfiguration.tipsFinished = false;
            tipsView.setShowTipsViewInterface(new ShowTipsViewInterface() {
                @Override
                public void onTipsClosed() {
                    CybezoConfiguration.tipsFinished = true;
                }

                @Override
                public void onStepClicked(View view) {
                    // The clicked view is searched for tips_text and its text compared with the
                    // two step strings; text matching neither records nothing. If both strings
                    // were ever equal, only the invite flag would be set.
                    TextView textView = (TextView) view.findViewById(R.id.tips_text);
                    String tipsText = textView.getText().toString();
                    AppDebug.debug("CollabMemberFragment", " ================================>>>>>>>>>> tipsText" + tipsText);
                    if (activity.getString(R.string.tips_invite_collaber).equals(tipsText)) {
                        setInviteCollabGuideShown(activity, true);
                    } else if (activity.getString(R.string.tips_collaber_detail).equals(tipsText)) {
                        setCollabDetailGuideShown(activity, true);
                    }
                }
            });
        }
    }

    /**
     * Shows the collaboration folder message box. It does not read isCollaberFolderGuideShown
     * itself. Both the OK click and the dismiss listener write the flag and clear messageBox, so
     * leaving the box by any route that reaches either callback marks it seen; the dismiss
     * listener skips the write while the activity is finishing.
     */
    public static void showCollabGuide(final BaseActivity activity, FragmentManager fragmentManager) {
        if (messageBox == null) {
            messageBox = MessageBoxFactory.createInfoBoxWithListener(activity.getString(R.string.tips), activity.getString(R.string.ok),
                    activity.getString(R.string.tips_all_collab_folder_here), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            setCollaberFolderGuideShown(activity, true);
                            // Order matters here: once messageBox is null, calling
                            // messageBox.dismiss() would throw NullPointerException.
                            messageBox.dismiss();
                            messageBox = null;
                        }
                    });
            messageBox.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != activity && !activity.isFinishing())
                        setCollaberFolderGuideShown(activity, true);

                    messageBox = null;
                }

            });
            // The tag guidCollab is also used by showCollabWithPermissionGuide.
            messageBox.show(fragmentManager, "guidCollab");
        }
    }

    /**
     * Same single-box pattern as showCollabGuide for the file-sort hint, plus a caller listener
     * told about the dismissal. messageBox is cleared before that listener runs, so the listener
     * can open another guarded message box straight away; onDismissListener may be null.
     */
    public static void showFileSortGuide(final BaseActivity activity, FragmentManager fragmentManager, final DialogInterface.OnDismissListener onDismissListener) {
        if (messageBox == null) {
            messageBox = MessageBoxFactory.createInfoBoxWithListener(activity.getString(R.string.tips), activity.getString(R.string.ok),
                    activity.getString(R.string.file_sort_user_guide_tip), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            setFileListSortGuideShown(activity, true);
                            messageBox.dismiss();
                            messageBox = null;
                        }
                    });
            messageBox.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != activity && !activity.isFinishing())
                        setFileListSortGuideShown(activity, true);

                    messageBox = null;
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                }

            });
            messageBox.show(fragmentManager, "guide_file_sort");
        }
    }

    /**
     * Builds the folder-list overlay from up to four steps in this order: all-folder button,
     * expand toggle on the first page, message tab, contact tab. Each step is added only if its
     * flag is unset and its view exists, and the contact step is also skipped for personal users.
     * Nothing happens while tipsView holds an overlay, or once tryShowCollabFolderTips has taken
     * over.
     */
    public static void showFolderListTips(final BaseActivity activity, PageSwitcher mPageSwitcher, View btnAllFolder, View btnMessageTab, View btnContactTab) {
        if (tipsView != null) {
            return;
        }
        //优先处理协同空间
        if (tryShowCollabFolderTips(activity, btnAllFolder)) return;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View viewExpand = inflater.inflate(R.layout.tips_expand_item, null);
        View viewMessage = inflater.inflate(R.layout.tips_message_tab, null);
        View viewContact = inflater.inflate(R.layout.tips_contact_tab, null);

        ArrayList<TipsSteps> arrayList = new ArrayList<>();
        if (!isFolderGuideShown(activity)) {
            // Extra bottom margin for the image in tips_allfolder. On API 17 and later, in
            // portrait, when the decor view's bottom reaches window[1] from getRealScreenSize,
            // margin becomes the navigation bar height from OptionSystemConfig; otherwise it stays
            // 0 and the layout is left as inflated. For example a decor bottom of 1920 against
            // window[1] = 1920 gives margin = getNavigationBarHeight().
            int margin = 0;
            OptionSystemConfig systemConfig = new OptionSystemConfig(activity);
            View decorView = activity.getWindow().getDecorView();
            int orientation = activity.getResources().getConfiguration().orientation;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                float[] window = OptionSystemConfig.getRealScreenSize(activity);
                if (orientation == Configuration.ORIENTATION_PORTRAIT && decorView.getBottom() >= window[1]) {
                    margin = systemConfig.getNavigationBarHeight();
                }
            }
            View allFolderTips = inflater.inflate(R.layout.tips_allfolder, null);
            if (margin > 0) {
                View imageView = allFolderTips.findViewById(R.id.all_folder_image);
                // The cast assumes the parent of all_folder_image is a LinearLayout;
                // setLayoutParams is called again so the changed margin takes effect.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.bottomMargin = margin;
                    imageView.setLayoutParams(layoutParams);
                }
            }
            // An oval highlight over the all-folder button, and, unlike the other steps, no size
            // argument.
            TipsSteps folderStep = new TipsSteps(btnAllFolder,
                    allFolderTips, TransportMode.Oval,
                    Gravity.START | Gravity.TOP);
            arrayList.add(folderStep);
        }
        // findView(0) is the first page of the switcher; it can be null, and then the expand step
        // is skipped for this call.
        View firstPageView = mPageSwitcher.findView(0);
        if (!isItemExpandGuideShown(activity) && firstPageView != null) {
            View btn = firstPageView.findViewById(R.id.expandable_toggle_button);
            if (null != btn) {

                // Centre of the toggle in window coordinates: location (40, 300) with a 48 by 48
                // px button gives (64, 324).
                int[] location = new int[2];
                btn.getLocationInWindow(location);
                int x = location[0] + btn.getWidth() / 2;
                int y = location[1] + btn.getHeight() / 2;

                TipsSteps expandStep = new TipsSteps(btn,
                        viewExpand, TransportMode.Circle,
                        Gravity.END, x, y, SystemHelper.dpToPx(activity, 20f));
                arrayList.add(expandStep);
            }
        }

        if (!isMessageTabGuideShown(activity) && btnMessageTab != null) {
            TipsSteps messageStep = new TipsSteps(btnMessageTab,
                    viewMessage, TransportMode.Circle,
                    Gravity.END | Gravity.BOTTOM, SystemHelper.dpToPx(activity, 25f));
            arrayList.add(messageStep);
        }

        // isPersonal_user() comes from the stored contact in SettingProvider; personal users never
        // get the contact tab step.
        if (!isContactTabGuideShown(activity) && !SettingProvider.getContact(activity).isPersonal_user() && btnContactTab != null) {
            TipsSteps contactsStep = new TipsSteps(btnContactTab,
                    viewContact, TransportMode.Circle,
                    Gravity.END | Gravity.BOTTOM, SystemHelper.dpToPx(activity, 25f));
            arrayList.add(contactsStep);
        }

        if (arrayList.size() > 0) {
            TipsSteps[] tipsSteps = new TipsSteps[arrayList.size()];
            // Unlike the other overlays, this one is built without a setDelay call.
            tipsView = new ShowTipsBuilder(activity)
                    .setSteps(arrayList.toArray(tipsSteps))
                    .build();
            tipsView.show(activity);
            // tipsFinished is false while this overlay is up; onTipsClosed sets it back and clears
            // tipsView so the next showFolderListTips call can run.
            CybezoConfiguration.tipsFinished = false;
            tipsView.setShowTipsViewInterface(new ShowTipsViewInterface() {
                @Override
                public void onTipsClosed() {
                    CybezoConfiguration.tipsFinished = true;
                    tipsView = null;
                }

                @Override
                public void onStepClicked(View view) {
                    // The clicked view's id selects which flag to write; an id outside these four
                    // records nothing, so that step stays unseen and is offered again.
                    switch (view.getId()) {
                        case R.id.tips_folder:
                            // The folder step also marks the user-mark-star flag, so
                            // showMarkUserTips shows nothing after it.
                            setFolderGuideShown(activity, true);
                            setUserMarkStarGuideShown(activity, true);
                            break;
                        case R.id.tips_contact_tab:
                            setContactTabGuideShown(activity, true);
                            break;
                        case R.id.tips_expand_item:
                            setItemExpandGuideShown(activity, true);
                            break;
                        case R.id.tips_message_tab:
                            setMessageTabGuideShown(activity, true);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Walks one popup at a time through the viewer hints: file name (only when nameView is
     * ellipsized), then comment, share, review (not for personal users) and the more button (only
     * while moreView is on screen). Each dismiss callback writes its flag, clears tipsDialog and
     * calls this method again, which picks the next unseen hint. Trace: with no flags set and a
     * cut-off name, the first call shows the file-name popup; its dismissal sets guide_filename,
     * and the repeat call takes the else branch and shows the comment popup.
     */
    public static void showViewerTips(final BaseActivity activity,
                                      final ViewerButtonHolder buttonHolder, final TextView nameView) {
        // If the name is not ellipsized, the file-name hint is passed over without being recorded
        // and can still appear on a later call when the name is cut off.
        if (!isFileNameGuideShown(activity) && Utils.isTextEllipsized(nameView)) {
            // While any popup is up, this call shows nothing and records nothing.
            if (tipsDialog == null)
                showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                            @Override
                            public void onDismissed() {
                                setFileNameGuideShown(activity, true);
                                tipsDialog = null;
                                showViewerTips(activity, buttonHolder, nameView);
                            }
                        }, activity.getString(R.string.tips_doubleclick_show_filename), nameView,
                        activity.getResources().getColor(R.color.background_color_black),
                        activity.getResources().getColor(R.color.title_color), 1);
        } else {
            int distance = activity.getResources().getDimensionPixelOffset(R.dimen.default_screen_left_right_margin);

            // The branches are tried in order and only the first unseen one runs, so at most one
            // popup opens per call.
            if (!isBrowserCommentGuideShown(activity)) {
                if (tipsDialog == null)
                    showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                                @Override
                                public void onDismissed() {
                                    setBrowserCommentGuideShown(activity, true);
                                    tipsDialog = null;
                                    showViewerTips(activity, buttonHolder, nameView);
                                }
                            }, activity.getString(R.string.tips_browser_comment), buttonHolder.commentView,
                            activity.getResources().getColor(R.color.background_color_black),
                            activity.getResources().getColor(R.color.title_color), 0);
            } else if (!isBrowserShareGuideShown(activity)) {
                if (tipsDialog == null)
                    showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                                @Override
                                public void onDismissed() {
                                    setBrowserShareGuideShown(activity, true);
                                    tipsDialog = null;
                                    showViewerTips(activity, buttonHolder, nameView);
                                }
                            }, activity.getString(R.string.tips_browser_share), buttonHolder.shareView,
                            activity.getResources().getColor(R.color.background_color_black),
                            activity.getResources().getColor(R.color.title_color), 0);
            } else if (!isBrowserReviewGuideShown(activity) && !SettingProvider.getContact(activity).isPersonal_user()) {
                if (tipsDialog == null)
                    showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                                @Override
                                public void onDismissed() {
                                    setBrowserReviewGuideShown(activity, true);
                                    tipsDialog = null;
                                    showViewerTips(activity, buttonHolder, nameView);
                                }
                            }, activity.getString(R.string.tips_browser_review), buttonHolder.sendReviewView,
                            activity.getResources().getColor(R.color.background_color_black),
                            activity.getResources().getColor(R.color.title_color), 0);
            } else if (!isBrowserHistoryGuideShown(activity) && buttonHolder != null && buttonHolder.moreView != null && buttonHolder
                    .moreView.isShown()) {
                if (tipsDialog == null)
                    showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                                @Override
                                public void onDismissed() {
                                    setBrowserHistoryGuideShown(activity, true);
                                    tipsDialog = null;
                                    showViewerTips(activity, buttonHolder, nameView);
                                }
                            }, activity.getString(R.string.tips_browser_more), buttonHolder.moreView,
                            activity.getResources().getColor(R.color.background_color_black),
                            activity.getResources().getColor(R.color.title_color), 0);
            }
        }
    }

    /**
     * 首页 小白 是否显示过
     */
    public static boolean isFolderGuideShown(Context context) {
        // Unwritten keys read as false, so on a fresh install every hint counts as unseen.
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_folder", false);
    }

    /**
     * Written from the dismissal of showExternalCollaberFolderTips.
     */
    public static void setExternalCollabFolderTabGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_external_collabfolder_tab", bShown);
        editor.apply();
    }

    /**
     * 是否尝试显示协同空间的tips
     *
     * @return 如果显示过了首页的小白提示规则，已经没有过显示其它的提示。那么就尝试显示
     */
    public static boolean tryShowCollabFolderTips(BaseActivity context, View allFolderView) {
        // Returns true whenever the condition holds, even if showExternalCollaberFolderTips showed
        // nothing because tipsDialog was already in use; showFolderListTips still stops in that
        // case.
        boolean result = false;
        if (isFolderGuideShown(context) && !isExternalCollabFolderTabGuideShown(context)) {
            showExternalCollaberFolderTips(context, allFolderView);
            result = true;
        }
        return result;
    }

    /**
     * Read by tryShowCollabFolderTips; until it is true, every showFolderListTips call after the
     * folder guide goes to the external collaboration folder popup.
     */
    public static boolean isExternalCollabFolderTabGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_external_collabfolder_tab", false);
    }

    /**
     * Same single-box pattern as showCollabGuide with the with-permission text, but it writes the
     * personal-folder flag guide_persional_folder and shares the guidCollab tag.
     */
    public static void showCollabWithPermissionGuide(final BaseActivity activity, FragmentManager fragmentManager) {

        if (messageBox == null) {
            messageBox = MessageBoxFactory.createInfoBoxWithListener(activity.getString(R.string.tips), activity.getString(R.string.ok),
                    activity.getString(R.string.tips_all_collab_folder_here_with_permission), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            setPersonalFolderGuideShown(activity, true);
                            messageBox.dismiss();
                            messageBox = null;
                        }
                    });
            messageBox.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != activity && !activity.isFinishing())
                        setPersonalFolderGuideShown(activity, true);

                    messageBox = null;
                }

            });
            messageBox.show(fragmentManager, "guidCollab");
        }
    }

    /**
     * Checks no flag itself; showMoreMenuTips checks isFileStackGuideShown and the activity state
     * before calling. Dismissal records the file-stack flag.
     */
    public static void showDirectorChangeTips(BaseActivity activity, View view) {
        if (tipsDialog == null)
            showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    setFileStackGuideShown(activity, true);
                    tipsDialog = null;
                }
            }, activity.getString(R.string.tips_director_change), view,
                    activity.getResources().getColor(R.color.canvas_blankpage),
                    activity.getResources().getColor(R.color.white), 4);
    }

    /**
     * Private: written only from the folder step click in showFolderListTips and from the
     * showMarkUserTips dismissal.
     */
    private static void setUserMarkStarGuideShown(BaseActivity activity, boolean bShown) {
        SharedPreferences spf = activity.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_user_mark_star", bShown);
        editor.apply();
    }

    /**
     * Read by showMarkUserTips before it opens its popup.
     */
    public static boolean isUserMarkStarGuideShown(BaseActivity context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_user_mark_star", false);
    }

    /**
     * Written when the invite step of showCollaberTips is clicked; read before that step is added.
     */
    public static void setInviteCollabGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_invite_collab", bShown);
        editor.apply();
    }

    /**
     * Department folder message box; same pattern as showCollabGuide, with the know string on its
     * button and the guidDepartment tag.
     */
    public static void showDepartmentGuide(final BaseActivity activity, FragmentManager fragmentManager) {

        if (messageBox == null) {
            messageBox = MessageBoxFactory.createInfoBoxWithListener(activity.getString(R.string.tips), activity.getString(R.string.know),
                    activity.getString(R.string.tips_all_department_folder_here), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            setDepartmentFolderGuideShown(activity, true);
                            messageBox.dismiss();
                            messageBox = null;
                        }
                    });
            messageBox.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != activity && !activity.isFinishing())
                        setDepartmentFolderGuideShown(activity, true);

                    messageBox = null;
                }

            });
            messageBox.show(fragmentManager, "guidDepartment");
        }
    }

    /**
     * Called from tryShowCollabFolderTips with the all-folder button as anchor. Its dismissal
     * records the flag, after which tryShowCollabFolderTips returns false and the normal
     * folder-list steps run.
     */
    public static void showExternalCollaberFolderTips(BaseActivity activity, View allFolderView) {
        if (tipsDialog == null)
            showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    setExternalCollabFolderTabGuideShown(activity, true);
                    tipsDialog = null;
                }
            }, activity.getString(R.string.tips_external_enterprise_collaber_folder), allFolderView,
                    activity.getResources().getColor(R.color.canvas_blankpage),
                    activity.getResources().getColor(R.color.white), 1);
    }

    /**
     * 是否显示过 邀请加入协同的提示
     */
    public static boolean isInviteCollabGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_invite_collab", false);
    }

    /**
     * Written from the detail step click in showCollaberTips.
     */
    public static void setCollabDetailGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_collab_detail", bShown);
        editor.apply();
    }

    /**
     * Checks its own flag, unlike showContactThumbTips and showDepartmentNameTips; the flag may
     * already be true from the folder step click in showFolderListTips.
     */
    public static void showMarkUserTips(final BaseActivity activity, View starView) {
        if (!isUserMarkStarGuideShown(activity) && tipsDialog == null)
            showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    setUserMarkStarGuideShown(activity, true);
                    tipsDialog = null;
                }
            }, activity.getString(R.string.click_here_mark_user), starView,
                    activity.getResources().getColor(R.color.canvas_blankpage),
                    activity.getResources().getColor(R.color.white), 1);
    }

    public static boolean isCollabDetailGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_collab_detail", false);
    }

    /**
     * Written from the expand step click in showFolderListTips; read before that step is added.
     */
    public static void setItemExpandGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_item_expand", bShown);
        editor.apply();
    }

    /**
     * No flag check here: isContactItemThumbGuideShown is not read by this method. A null thumb or
     * a popup already in tipsDialog shows nothing.
     */
    public static void showContactThumbTips(final BaseActivity activity, View thumb) {
        if (tipsDialog == null && thumb != null)
            showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    markContactItemThumbGuideShown(activity);
                    tipsDialog = null;
                }
            }, activity.getString(R.string.tips_contact_thumb_change), thumb,
                    activity.getResources().getColor(R.color.canvas_blankpage),
                    activity.getResources().getColor(R.color.white), 1);
    }

    public static boolean isItemExpandGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_item_expand", false);
    }

    /**
     * Written from the message tab step click; read before that step is added.
     */
    public static void setMessageTabGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_messagetab", bShown);
        editor.apply();
    }

    /**
     * Same pattern as showContactThumbTips for a department name view, with gravity 4 as in
     * showDirectorChangeTips.
     */
    public static void showDepartmentNameTips(final BaseActivity activity, View name) {
        if (tipsDialog == null && name != null)
            showSimpleTips(activity, new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    markDepartmentItemNameGuideShown(activity);
                    tipsDialog = null;
                }
            }, activity.getString(R.string.tips_department_name_change), name,
                    activity.getResources().getColor(R.color.canvas_blankpage),
                    activity.getResources().getColor(R.color.white), 4);
    }

    public static boolean isMessageTabGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_messagetab", false);
    }

    /**
     * Written from the contact tab step click in showFolderListTips.
     */
    public static void setContactTabGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_contacttab", bShown);
        editor.apply();
    }

    public static boolean isContactTabGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_contacttab", false);
    }

    public static void setFileNameGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_filename", bShown);
        editor.apply();
    }

    /**
     * Read by showMoreMenuTips before the director-change popup.
     */
    public static boolean isFileStackGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_filestack", false);
    }

    /**
     * Written from the director-change popup's dismissal.
     */
    public static void setFileStackGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_filestack", bShown);
        editor.apply();
    }

    /**
     * Read first by showViewerTips; while false and the name is cut off, it blocks every later
     * viewer hint.
     */
    public static boolean isFileNameGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_filename", false);
    }

    /**
     * Written from the review popup's dismissal in showViewerTips.
     */
    public static void setBrowserReviewGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_browser_review", bShown);
        editor.apply();
    }

    public static boolean isContactItemThumbGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_contact_item_thumb", false);
    }

    /**
     * Takes no value and always writes true.
     */
    public static void markContactItemThumbGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_contact_item_thumb", true);
        editor.apply();
    }

    /**
     * Written from the comment popup's dismissal, the first link after the file name in
     * showViewerTips.
     */
    public static void setBrowserCommentGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_browser_comment", bShown);
        editor.apply();
    }

    /**
     * Written from the step click in showMoreMenuTips; while it is false that method keeps
     * offering the more-button overlay.
     */
    public static void setMarkGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_marke", bShown);
        editor.apply();
    }

    public static boolean isDepartmentItemNameGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_department_item_name", false);
    }

    /**
     * Takes no value and always writes true, like markContactItemThumbGuideShown.
     */
    public static void markDepartmentItemNameGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_department_item_name", true);
        editor.apply();
    }

    /**
     * Written from the share popup's dismissal in showViewerTips.
     */
    public static void setBrowserShareGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_browser_share", bShown);
        editor.apply();
    }

    /**
     * Written from the more-button popup's dismissal, the last link in the showViewerTips chain.
     */
    public static void setBrowserHistoryGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_browser_hostory", bShown);
        editor.apply();
    }

    /**
     * Read by showViewerTips to decide whether the review popup is still due.
     */
    public static boolean isBrowserReviewGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_browser_review", false);
    }

    /**
     * 设置内部协同用户文件夹提示标记
     */
    public static void setInsideCollaberFolderGuideShown(Context context, boolean bShown) {
        // commit() writes on the calling thread and returns whether it succeeded; the result is
        // dropped. Most setters in this class use apply() instead.
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_inside_collaber_folder", bShown);
        editor.commit();
    }

    public static boolean isBrowserCommentGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_browser_comment", false);
    }

    /**
     * 设置外部协同用户文件夹提示标记
     */
    public static void setOutsideCollaberFolderGuideShown(Context context, boolean bShown) {
        // Also commit(), so this call blocks until the write finishes.
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_outside_collaber_folder", bShown);
        editor.commit();
    }

    public static boolean isMarkGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_marke", false);
    }

    /**
     * 设置部门文件夹提示标记
     */
    public static void setDepartmentCollaberFolderGuideShown(Context context, boolean bShown) {
        // Also commit(), blocking until written, with the success result dropped.
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_department_collaber_folder", bShown);
        editor.commit();
    }

    public static boolean isBrowserShareGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_browser_share", false);
    }

    /**
     * Written by showCollabWithPermissionGuide from both its OK click and its dismissal.
     */
    public static void setPersonalFolderGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_persional_folder", bShown);
        editor.apply();
    }

    public static boolean isBrowserHistoryGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_browser_hostory", false);
    }

    /**
     * Written by showCollabGuide from both its OK click and its dismissal.
     */
    public static void setCollaberFolderGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_collaber_folder", bShown);
        editor.apply();
    }

    /**
     * 内部协同用户文件夹是否显示过
     */
    public static boolean isInsideCollaberFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_inside_collaber_folder", false);
    }

    /**
     * Written by showDepartmentGuide from both its OK click and its dismissal.
     */
    public static void setDepartmentFolderGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_department_folder", bShown);
        editor.apply();
    }

    /**
     * 外部协同用户文件夹是否显示过
     */
    public static boolean isOutsideCollaberFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_outside_collaber_folder", false);
    }

    /**
     * Written by showFileSortGuide before it forwards the dismissal to its caller's listener.
     */
    public static void setFileListSortGuideShown(Context context, boolean bShown) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("guide_file_list_sort", bShown);
        editor.apply();
    }

    /**
     * 部门协同用户文件夹是否显示过
     */
    public static boolean isDepartmentCollaberFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_department_collaber_folder", false);
    }

    /**
     * showCollabWithPermissionGuide does not read this flag itself.
     */
    public static boolean isPersonalFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_persional_folder", false);
    }

    /**
     * showCollabGuide does not read this flag itself.
     */
    public static boolean isCollaberFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_collaber_folder", false);
    }

    /**
     * showDepartmentGuide does not read this flag itself.
     */
    public static boolean isDepartmentFolderGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_department_folder", false);
    }

    /**
     * showFileSortGuide does not read this flag itself.
     */
    public static boolean isFileListSortGuideShown(Context context) {
        SharedPreferences spf = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return spf.getBoolean("guide_file_list_sort", false);
    }
}
