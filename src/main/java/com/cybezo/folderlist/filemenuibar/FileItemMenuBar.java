/*
 * Builds a list row entirely in code. The row shows a remote file or folder, a search hit, or a
 * local upload or download, with an expandable strip of action buttons beneath it. One of
 * bindItem, bindSearchItem or bindLocalItem fills the row and sets the shared item and localItem
 * fields. A non-null localItem switches the row's tap handling, thumbnail logic and More list into
 * transfer mode. The expand toggle calls toggleMenu, which builds buttons from the item's
 * permissions and animates the strip open; collapseMenu animates it shut, and
 * AnimationInfoListener removes the buttons when that animation ends.
 */
package com.cybezo.folderlist.filemenuibar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.ModuleConfig;
import com.cybezo.anim.animator.ExpandCollapseAnimation;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.filemenuibar.listener.OnExpandStatusChangedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemSelectedStateChangeListener;
import com.cybezo.folderlist.filemenuibar.listener.OnTransferEventChangeListener;
import com.cybezo.folderlist.tag.ClipLabels;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SearchItem;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileItemMenuBar extends LinearLayout implements View.OnClickListener {
    /**
     * Duration in milliseconds of every expand and collapse animation. It is static, so changing
     * it affects all bars at once.
     */
    public static int animationDuration = 160;
    /**
     * Icon shown on the toggle while the menu is closed; collapseIconRes is shown while it is
     * open. Subclasses can replace either.
     */
    protected int expandIconRes = R.drawable.array_down_selecter;
    protected int collapseIconRes = R.drawable.array_up_selecter;
    /**
     * The item the row acts on. For a local transfer it holds that transfer's file item. Search
     * hits stay as SearchItem here and are converted only when handed to a listener.
     */
    BaseItem item;
    /**
     * Non-null only after bindLocalItem or showTransferState, and cleared by the other bind
     * methods. Whether it is set decides how onClick, getFileName, loadThumbnail and
     * getMoreMenuItems behave.
     */
    LocalItem localItem;
    LinearLayout menuLayout;
    ProgressBar progressBar;
    OnItemMenuClickedListener<BaseItem> menuClickListener;
    OnExpandStatusChangedListener<BaseItem> expandStatusListener;
    OnTransferEventChangeListener<LocalItem> transferEventListener;
    private ImageView thumbView;
    private TextView nameView;
    private View divider;
    private TextView stateView;
    private ImageView expandToggle;
    private ImageView closeButton;
    private TextView infoView;
    private TextView descView;
    private TextView localNameView;
    private ViewSwitcher viewSwitcher;
    private TextView contentView;
    private TextView shareView;
    private TextView hitNumbersView;
    private CheckBox checkBox;
    private OnItemClickedListener<BaseItem, LocalItem> itemClickListener;
    private OnItemSelectedStateChangeListener<BaseItem> selectedStateListener;
    private ClipLabels labels;
    private LinearLayout searchInfoLayout;
    /**
     * Mirrors the buttons currently added to menuLayout. addMenuButtons fills it and
     * clearMenuButtons empties it, so it is empty whenever the menu is closed.
     */
    private ArrayList<ItemMenuButton> menuButtons = new ArrayList<>();
    /**
     * Shared by all menu buttons. The More entry is recognised by comparing its text to the
     * R.string.more string, so any button with that label opens the extra list from
     * getMoreMenuItems instead of firing a single action.
     */
    private View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItemBeen menuItemBeen = ((ItemMenuButton) v).getMenuBeen();
            BaseItem currentItem = item;
            // Listeners receive a plain folder or file rather than the search-result wrapper.
            if (item instanceof SearchItem) {
                currentItem = item.isFolder() ? ((SearchItem) item).convertToFolder() : ((SearchItem) item).convertToFile();
            }

            if (getResources().getString(R.string.more).equals(menuItemBeen.text)) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuItemsClicked(currentItem, getMoreMenuItems());
                }
            } else {
                if (menuClickListener != null) {
                    menuClickListener.onMenuItemClicked(currentItem, menuItemBeen);
                }
            }
        }
    };
    private boolean labelVisible = true;

    /**
     * Both shorter constructors chain to the three-argument one, which builds the whole view tree
     * through initViews; no layout is inflated.
     */
    public FileItemMenuBar(Context context) {
        this(context, null);
    }

    public FileItemMenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultListItemStyle);
    }

    public FileItemMenuBar(Context context, AttributeSet attrs, int defaultTheme) {
        super(context, attrs, R.style.DefaultListItemStyle);
        initViews();
    }

    /**
     * Runs the height animation on target toward the expanded-strip height, which is the same
     * height each menu button is given. Only a visibility of 1 makes AnimationInfoListener hide
     * the strip and drop the buttons at the end; VISIBLE needs no work afterwards.
     */
    private void startExpandAnimation(View target, int visibility) {
        final Animation a = new ExpandCollapseAnimation(target, (int) getResources().getDimension(R.dimen.file_expandview_height), visibility);
        a.setDuration(animationDuration);
        a.setInterpolator(new DecelerateInterpolator());
        a.setAnimationListener(new AnimationInfoListener(this, target, visibility));
        target.startAnimation(a);
    }

    /**
     * Stacks three children vertically: the info area, a thin divider and the menu strip. Inside
     * the info area a RelativeLayout places the checkbox and thumbnail on the left, the toggle and
     * close icons on the right, and the view switcher between them. The ids set here must stay in
     * place for the rules that reference them.
     */
    private void initViews() {
        Context context = getContext();
        setOrientation(VERTICAL);
        Resources resource = getResources();

        RelativeLayout baseInfoLayout = new RelativeLayout(context, null, R.style.fill_parent_FileItem);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        topLayoutParams.topMargin = (int) resource.getDimension(R.dimen.default_screen_left_right_margin);
        topLayoutParams.bottomMargin = (int) resource.getDimension(R.dimen.default_screen_left_right_margin);
        baseInfoLayout.setId(R.id.itemContent);
        addView(baseInfoLayout, topLayoutParams);

        LinearLayout thumbLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thumbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thumbLayout.setLayoutParams(thumbLayoutParams);
        // Referenced by the view switcher and the search info rules so they sit beside and below
        // the thumbnail column.
        thumbLayout.setId(R.id.album_thumb_layout);
        thumbLayout.setOrientation(LinearLayout.HORIZONTAL);
        thumbLayout.setGravity(Gravity.CENTER_VERTICAL);
        baseInfoLayout.addView(thumbLayout);

        checkBox = new CheckBox(context, null, R.style.Item_CheckBox_Style);
        checkBox.setButtonDrawable(R.drawable.checkbox_circle_selector);
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(resource.getDimensionPixelOffset(R.dimen.item_checkbox_size), resource.getDimensionPixelOffset(R.dimen.item_checkbox_size));
        checkboxParams.leftMargin = resource.getDimensionPixelOffset(R.dimen.default_screen_left_right_margin);
        checkBox.setLayoutParams(checkboxParams);
        // Hidden until setCheckable(true). Its visibility is what onClick uses to tell selection
        // mode from normal taps.
        checkBox.setVisibility(GONE);
        thumbLayout.addView(checkBox);

        thumbView = new ImageView(context, null, R.style.Thumber_Icon_Little);

        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams((int) resource.getDimension(R.dimen.page_item_thumb_size), (int) resource.getDimension(R.dimen.page_item_thumb_size));
        layoutPrams.leftMargin = (int) resource.getDimension(R.dimen.default_screen_left_right_margin);
        layoutPrams.rightMargin = (int) resource.getDimension(R.dimen.default_screen_left_right_margin);
        thumbView.setLayoutParams(layoutPrams);
        thumbLayout.addView(thumbView);

        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayout.setId(R.id.file_item_btn_layout);
        baseInfoLayout.addView(buttonLayout, buttonLayoutParams);

        int padding = getResources().getDimensionPixelOffset(R.dimen.file_item_operate_btn_padding);
        int btnSize = getResources().getDimensionPixelOffset(R.dimen.file_item_operate_btn_size);
        expandToggle = new ImageView(context);
        RelativeLayout.LayoutParams expandToggleParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        expandToggle.setImageResource(R.drawable.array_down_selecter);
        expandToggle.setPadding(padding, padding, padding, padding);
        expandToggle.setId(R.id.expandable_toggle_button);
        // Opens the menu when the strip is not on screen and animates it closed otherwise. isShown
        // also reports false if an ancestor is hidden.
        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menuLayout.isShown()) {
                    toggleMenu();
                } else {
                    collapseMenu();
                }
            }
        });
        buttonLayout.addView(expandToggle, expandToggleParams);
        closeButton = new ImageView(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        closeButton.setPadding(padding, padding, padding, padding);
        buttonLayout.addView(closeButton, closeParams);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setImageResource(R.drawable.ic_vector_close);
        // Cancels a running transfer only below 99 percent; at 99 or 100 the tap is ignored.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferEventListener != null && progressBar.getProgress() < 99) {
                    transferEventListener.onCancelRequested(localItem);
                }
            }
        });

        // Child 0 holds the name, info line and tags for remote items and search hits. Child 1
        // holds the transfer layout, which bindLocalItem selects.
        viewSwitcher = new ViewSwitcher(context);
        RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        middleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.album_thumb_layout);
        middleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.album_thumb_layout);
        middleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.file_item_btn_layout);
        baseInfoLayout.addView(viewSwitcher, middleLayoutParams);

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams labelsLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewSwitcher.addView(nameLayout, labelsLayoutParams);

        nameView = new TextView(context, null, R.style.Large_Name_FillWidth);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setTextAppearance(context, R.style.Large_Name_FillWidth);
        LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayout.addView(nameView, nameViewParams);

        infoView = new TextView(context, null, R.style.Little_Desc_FillWidth);
        LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoViewParams.topMargin = SystemHelper.dpToPx(context, 1);
        infoView.setTextAppearance(context, R.style.Little_Desc_FillWidth);
        nameLayout.addView(infoView, infoViewParams);

        labels = new ClipLabels(context);
        LinearLayout.LayoutParams clipLabelsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clipLabelsParams.topMargin = SystemHelper.dpToPx(context, 5);
        nameLayout.addView(labels, clipLabelsParams);

        RelativeLayout transferInfoLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams transferInfoParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewSwitcher.addView(transferInfoLayout, transferInfoParams);

        RelativeLayout localNameLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams localNameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        localNameLayout.setId(R.id.file_item_name);
        transferInfoLayout.addView(localNameLayout, localNameLayoutParams);

        stateView = new TextView(context, null, R.style.Little_Title_Desc_WrapContent);
        RelativeLayout.LayoutParams stateViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stateViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stateViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        stateView.setId(R.id.itemState);
        stateView.setTextAppearance(context, R.style.Little_Title_Desc_WrapContent);
        localNameLayout.addView(stateView, stateViewParams);

        localNameView = new TextView(context, null, R.style.Large_Name_FillWidth);
        localNameView.setSingleLine();
        localNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        localNameView.setTextAppearance(context, R.style.Large_Name_FillWidth);
        RelativeLayout.LayoutParams localNameViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        localNameViewParams.addRule(RelativeLayout.LEFT_OF, R.id.itemState);
        localNameLayout.addView(localNameView, localNameViewParams);

        // descView and progressBar are both placed below the name row, so they overlap; each
        // caller shows one and hides the other.
        descView = new TextView(context, null, R.style.Little_Desc_FillWidth);
        RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descViewParams.addRule(RelativeLayout.BELOW, R.id.file_item_name);
        descViewParams.topMargin = SystemHelper.dpToPx(context, 1);
        descView.setTextAppearance(context, R.style.Little_Desc_FillWidth);
        transferInfoLayout.addView(descView, descViewParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progresslayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, resource.getDimensionPixelOffset(R.dimen.peogress_bar_height));
        progresslayoutParams.addRule(RelativeLayout.BELOW, R.id.file_item_name);
        progresslayoutParams.topMargin = SystemHelper.dpToPx(context, 8);
        progressBar.setProgressDrawable(resource.getDrawable(R.drawable.downloads_detail_progress));
        transferInfoLayout.addView(progressBar, progresslayoutParams);

        // Sits below the thumbnail column and is shown only by bindSearchItem.
        searchInfoLayout = new LinearLayout(context);
        searchInfoLayout.setOrientation(VERTICAL);
        ViewGroup.LayoutParams searchInfoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((RelativeLayout.LayoutParams) searchInfoLayoutParams).addRule(RelativeLayout.BELOW, R.id.album_thumb_layout);
        ((RelativeLayout.LayoutParams) searchInfoLayoutParams).addRule(RelativeLayout.RIGHT_OF, R.id.album_thumb_layout);
        ((RelativeLayout.LayoutParams) searchInfoLayoutParams).addRule(RelativeLayout.LEFT_OF, R.id.file_item_btn_layout);
        baseInfoLayout.addView(searchInfoLayout, searchInfoLayoutParams);
        searchInfoLayout.setVisibility(GONE);


        shareView = new TextView(context, null, R.style.Middle_Desc_FillWidth_Search);
        shareView.setTextColor(getResources().getColor(R.color.text_desc));
        LinearLayout.LayoutParams shareViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareViewParams.topMargin = SystemHelper.dpToPx(context, 5);
        searchInfoLayout.addView(shareView, shareViewParams);
        shareView.setVisibility(GONE);

        contentView = new TextView(context, null, R.style.Middle_Desc_FillWidth_Search);
        contentView.setSingleLine(false);
        contentView.setTextColor(getResources().getColor(R.color.text_desc));
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentViewParams.topMargin = SystemHelper.dpToPx(context, 5);
        contentView.setId(R.id.file_item_content);
        // Search snippets wrap to at most three lines.
        contentView.setMaxLines(3);
        searchInfoLayout.addView(contentView, contentViewParams);
        contentView.setVisibility(GONE);

        hitNumbersView = new TextView(context, null, R.style.Middle_Desc_FillWidth_Search);
        hitNumbersView.setTextColor(getResources().getColor(R.color.text_desc));
        LinearLayout.LayoutParams hitNumbersViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hitNumbersViewParams.topMargin = SystemHelper.dpToPx(context, 5);
        hitNumbersView.setId(R.id.file_item_hit_numbers);
        searchInfoLayout.addView(hitNumbersView, hitNumbersViewParams);
        hitNumbersView.setVisibility(GONE);

        divider = new View(getContext());
        divider.setBackgroundResource(R.color.divider_color);
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, SystemHelper.dpToPx(context, 0.5f));
        addView(divider, dividerLayoutParams);
        // The divider is shown only while menu buttons exist: addMenuButtons turns it on and
        // clearMenuButtons turns it off.
        divider.setVisibility(GONE);

        menuLayout = new LinearLayout(getContext());
        LayoutParams menuLpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        menuLayout.setBackgroundResource(R.color.bg_menu_bar);
        menuLayout.setPadding(SystemHelper.dpToPx(getContext(), 13), 0, SystemHelper.dpToPx(getContext(), 13), 0);
        menuLayout.setLayoutParams(menuLpParams);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setVisibility(GONE);
        addView(menuLayout);
        setBackgroundResource(R.drawable.listview_item_bg);
        // The row itself is the click target, handled by onClick below.
        setOnClickListener(this);
    }

    /**
     * Builds buttons for the current item from its parsed permissions. Trash items get restore and
     * permanent delete; folders get share, cooperation, label and More; files get share, comment,
     * view and More. Buttons are appended, not replaced, so the list must be empty first:
     * toggleMenu calls this only when the strip is hidden, and setMenubarVisible clears
     * beforehand.
     */
    private void addMenuButtons() {
        ItemMenuButton button;
        LinearLayout.LayoutParams layoutParams;
        final MenuItemBeen[] menuItems;
        String moreText;
        String commentText;
        Permissions[] permissions = item.parsePermissions();

        Resources resource = getResources();

        // Trash is checked first, so a deleted folder still gets only the two trash actions.
        if (item.getIn_trash()) {
            menuItems = new MenuItemBeen[]{
                    new MenuItemBeen(R.drawable.undelete, resource.getString(R.string.restore), PermissionsManager.canRestore(permissions)),
                    new MenuItemBeen(R.drawable.completely_delete, resource.getString(R.string.cleanTrash), PermissionsManager.canPermanentlyDelete(permissions))
            };
        } else {
            if (item.isFolder()) {
                menuItems = new MenuItemBeen[]{
                        new MenuItemBeen(R.drawable.share_normal, resource.getString(R.string.share), PermissionsManager.canShare(permissions) && !item.is_share_disabled()),
                        new MenuItemBeen(R.drawable.cooperation, resource.getString(R.string.cooperation)),
                        new MenuItemBeen(R.drawable.label, resource.getString(R.string.label)),
                        new MenuItemBeen(R.drawable.more_normal, resource.getString(R.string.more))
                };
            } else {
                moreText = resource.getString(R.string.more);
                commentText = new StringBuilder(resource.getString(R.string.comment)).toString();
                // With comments enabled, a file with 3 comments gets the comment label followed by
                // (3); a count of 0 leaves the plain label.
                if (ModuleConfig.commentEnabled && item instanceof FileItem) {
                    if (((FileItem) item).getComments_count() > 0)
                        commentText = commentText + "(" + ((FileItem) item).getComments_count() + ")";
                }
                menuItems = new MenuItemBeen[]{
                        new MenuItemBeen(R.drawable.share_normal, resource.getString(R.string.share), PermissionsManager.canShare(permissions) && !item.is_share_disabled()),
                        new MenuItemBeen(R.drawable.comment, commentText, PermissionsManager.canPreview(permissions)),
                        new MenuItemBeen(R.drawable.review_normal, resource.getString(R.string.view), PermissionsManager.canDownload(permissions)),
                        new MenuItemBeen(R.drawable.more_normal, moreText)
                };
            }
        }
        divider.setVisibility(VISIBLE);
        // The loop variable shadows the item field, so inside the loop item is the menu entry, not
        // the bound file.
        for (MenuItemBeen item : menuItems) {
            button = new ItemMenuButton(getContext());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.file_expandview_height));
            // Equal weights split the strip's width evenly, so four buttons each take a quarter.
            layoutParams.weight = 1;
            button.bindMenuItem(item);
            button.setOnClickListener(menuButtonClickListener);
            menuButtons.add(button);
            menuLayout.addView(button, layoutParams);
        }

    }

    /**
     * Called at the end of a collapse animation and before rebuilding in setMenubarVisible,
     * keeping menuButtons in step with menuLayout's children.
     */
    final void clearMenuButtons() {
        menuButtons.clear();
        divider.setVisibility(GONE);
        menuLayout.removeAllViews();
    }

    /**
     * Builds the entries behind the More button in a fixed order. That order is: check share;
     * label for files; the favourite toggle; update for files; the offline toggle for documents
     * and images; save to photos for images; then copy or move, delete and rename when no local
     * item is bound; and property last. Permissions are parsed from the item on each call, so the
     * list reflects the item's current state.
     */
    final ArrayList<MenuItemBeen> getMoreMenuItems() {
        final ArrayList<MenuItemBeen> items = new ArrayList<>();
        Resources resources = getResources();
        Permissions[] permissions = item.parsePermissions();
        if (PermissionsManager.canShare(item.parsePermissions()) && !item.is_share_disabled()) {
            items.add(new MenuItemBeen(resources.getString(R.string.check_my_share)));
        }

        if (!item.isFolder()) {
            items.add(new MenuItemBeen(resources.getString(R.string.label)));
        }
        if (item.isFavorite()) {
            items.add(new MenuItemBeen(resources.getString(R.string.cancel_marked)));
        } else {
            items.add(new MenuItemBeen(resources.getString(R.string.marked_folder)));
        }
        if (!item.isFolder()) {
            // Update is offered for every file but is enabled only when the file can be downloaded
            // and the library already holds it offline. The same boolean is passed as both the
            // second and third argument.
            boolean enabled = PermissionsManager.canDownload(permissions) && LibraryService.getInstance(getContext()).isOffline(item.getId().longValue());
            items.add(new MenuItemBeen(resources.getString(R.string.update), enabled, enabled));
        }
        if (!item.isFolder() && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            // The label switches between cancelling offline and downloading to local, depending on
            // whether the library already holds the file offline.
            String name = LibraryService.getInstance(getContext()).isOffline(item.getId().longValue()) ? resources.getString(R.string.cancel_offline) : resources.getString(R.string.downloaded_files_tolocal);
            boolean enable = PermissionsManager.canDownload(permissions);
            items.add(new MenuItemBeen(name, enable, enable));
        }
        if (CybezoFileCache.isImageItem(item)) {
            boolean enable = PermissionsManager.canDownload(permissions);
            items.add(new MenuItemBeen(resources.getString(R.string.save_to_photo), enable, enable));
        }
        // Copy, move, delete and rename are left out while a local transfer is bound.
        // isLockedByOther disables move, delete and rename but not plain copy, while the
        // permission flag alone goes in the third argument.
        if (localItem == null) {
            boolean enableEdit = !PermissionsManager.isLockedByOther(getContext(), item);
            if (PermissionsManager.canDownloadAndDelete(permissions)) {
                items.add(new MenuItemBeen(resources.getString(R.string.copyormove), enableEdit, true));
            } else if (PermissionsManager.canDownload(permissions)) {
                items.add(new MenuItemBeen(resources.getString(R.string.copy)));
            }
            boolean canDelete = PermissionsManager.canDelete(permissions);
            items.add(new MenuItemBeen(resources.getString(R.string.delete), enableEdit && canDelete, canDelete));
            boolean canEdit = PermissionsManager.canEdit(permissions);
            items.add(new MenuItemBeen(resources.getString(R.string.rename), enableEdit && canEdit, canEdit));
        }
        items.add(new MenuItemBeen(item.isFolder() ? resources.getString(R.string.property) : resources.getString(R.string.property)));
        return items;
    }

    /**
     * Does nothing when the strip is not on screen. Buttons stay in menuButtons until the
     * animation finishes, so updateMenuButtons called during the collapse still reaches them.
     */
    public void collapseMenu() {
        if (!isMenuShown() || menuLayout == null) {
            return;
        }
        // 1 collapses the view; the animation listener hides the menu when it ends
        startExpandAnimation(menuLayout, 1);
        expandToggle.setImageResource(expandIconRes);
    }

    /**
     * Converts bytes done into a percentage with long arithmetic before the int cast: total 200
     * and msg 50 give 25. When total is 0 or less, the bar and description are left as they were,
     * which avoids a division by zero. Either way the close icon still replaces the toggle.
     */
    public void setTransferProgress(long total, long msg) {
        if (total > 0 && progressBar != null) {
            progressBar.setProgress((int) (msg * 100 / total));
            progressBar.setVisibility(VISIBLE);
            descView.setVisibility(GONE);
        }
        stateView.setVisibility(GONE);
        closeButton.setVisibility(VISIBLE);
        expandToggle.setVisibility(GONE);
    }

    /**
     * Binds a search hit on child 0 and shows the search area below it. The name uses
     * highlighted_name when present; details, thumbnail, tags and button states are filled as in
     * bindItem.
     */
    public void bindSearchItem(SearchItem item) {
        searchInfoLayout.setVisibility(VISIBLE);
        viewSwitcher.setDisplayedChild(0);
        expandToggle.setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);
        this.item = item;
        this.localItem = null;
        if (item.highlighted_name != null) {
            SpannableHelper.setHighlightText(nameView, item.highlighted_name);
        } else {
            nameView.setText(item.getName());
        }

        setItemDetail(item, false);
        loadThumbnail(item);
        setTags(item.getTags());
        updateMenuButtons(item);

        Context context = getContext();

        if (item.action_user != null) {
            // Only an action_type of exactly "created" picks the create wording; any other value,
            // including null, picks the modify wording.
            String content = "created".equals(item.action_type) ? context.getString(R.string.search_hit_names_create, item.action_user) : context.getString(R.string.search_hit_names_modify, item.action_user);
            shareView.setVisibility(VISIBLE);
            SpannableHelper.setHighlightText(shareView, content);
        } else {
            shareView.setVisibility(GONE);
        }
        if (contentView != null) {
            if (item.content != null) {
                contentView.setVisibility(VISIBLE);
                SpannableHelper.setHighlightText(contentView, item.content);
            } else {
                contentView.setVisibility(GONE);
            }
        }
        if (item.hit_num > 0) {
            String content = context.getString(R.string.search_hit_numbers, item.hit_num);
            hitNumbersView.setVisibility(VISIBLE);
            // The whole hit-count string is passed as both text and span target, so all of it is
            // coloured yellow.
            SpannableHelper.setColorSpan(hitNumbersView, content, content, Color.YELLOW);
        } else {
            hitNumbersView.setVisibility(GONE);
        }
    }

    /**
     * bind the file or folder global item
     *
     * @param item
     */
    public void bindItem(BaseItem item) {
        // Resets the state that bindLocalItem and bindSearchItem change, because all three bind
        // methods share the same views and fields.
        searchInfoLayout.setVisibility(GONE);
        expandToggle.setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);
        viewSwitcher.setDisplayedChild(0);
        this.item = item;
        // Clearing localItem before loadThumbnail means only the generated-thumbnail flag decides
        // whether a remote thumbnail is requested.
        localItem = null;
        nameView.setText(item.getName());
        setItemDetail(item, false);
        loadThumbnail(item);
        setTags(item.getTags());
        updateMenuButtons(item);
    }

    /**
     * Shows the size plus the modified time, falling back to the created time; trash items show
     * the deletion time instead. When the needed timestamp is null, infoView keeps whatever text
     * it had before.
     */
    public void setItemDetail(BaseItem item, boolean is_link_subtitle) {
        if (!item.getIn_trash()) {
            if (item.getModified_at() != null) {
                infoView.setText(SystemHelper.formatFileSize(item.getSize()) + " , " + TimeUtils.formatRelativeTime(getResources(), item.getModified_at()));
            } else if (item.getCreated_at() != null) {
                infoView.setText(SystemHelper.formatFileSize(item.getSize()) + " , " + TimeUtils.formatRelativeTime(getResources(), item.getCreated_at()));
            }
        } else {
            if (item.getDeleted_at() != null)
                infoView.setText(SystemHelper.formatFileSize(item.getSize()) + " , " + getResources().getString(R.string.delete_at_sometime, TimeUtils.formatRelativeTime(getResources(), item.getDeleted_at())));
        }
    }

    /**
     * Switches to child 1 and chooses the display by matching the state string against
     * Transport_State names. Transfers in progress show the progress bar; ready, waiting and
     * failed states show a message with the close icon; finished ones show details with the
     * toggle. Any other state leaves both icons hidden. Progress is reset first so a value from an
     * earlier binding does not linger.
     */
    public void bindLocalItem(LocalItem localItem) {
        viewSwitcher.setDisplayedChild(1);
        labels.setVisibility(GONE);
        this.localItem = localItem;
        item = localItem.getFileItem();
        localNameView.setText(localItem.getName());
        loadLocalThumbnail(localItem);
        setLocalItemDetail(localItem);
        expandToggle.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        stateView.setVisibility(GONE);
        progressBar.setProgress(0);
        if (DataTypes.Transport_State.uploading.name().equals(localItem.getState()) || DataTypes.Transport_State.downloading.name().equals(localItem.getState())) {
            setTransferProgress(localItem.total, localItem.currentCount);
        } else if (DataTypes.Transport_State.upload_ready.name().equals(localItem.getState()) || DataTypes.Transport_State.upload_waitting.name().equals(localItem.getState())) {
            showStatusText(getResources().getString(R.string.waiting_for_upload));
        } else if (DataTypes.Transport_State.download_ready.name().equals(localItem.getState()) || DataTypes.Transport_State.download_waitting.name().equals(localItem.getState())) {
            showStatusText(getResources().getString(R.string.waiting_for_offline));
        } else if (DataTypes.Transport_State.upload_fault.name().equals(localItem.getState())) {
            showErrorText(getResources().getString(R.string.upload_fail_and_retry));
        } else if (DataTypes.Transport_State.download_fault.name().equals(localItem.getState())) {
            showErrorText(getResources().getString(R.string.offline_fail_and_retry));
        } else if (DataTypes.Transport_State.upload_success.name().equals(localItem.getState()) || DataTypes.Transport_State.download_success.name().equals(localItem.getState())) {
            showTransferState(localItem, getResources().getString(R.string.be_completed));
        }
    }

    /**
     * Shows a finished transfer: details in descView, the progress bar and close icon hidden, and
     * the toggle back so the menu can open.
     */
    public void showTransferState(LocalItem localItem, String state) {
        this.item = localItem.getFileItem();
        this.localItem = localItem;
        closeButton.setVisibility(GONE);
        stateView.setText(state);
        stateView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        descView.setVisibility(VISIBLE);
        localNameView.setText(localItem.getName());
        setLocalItemDetail(localItem);
        expandToggle.setVisibility(VISIBLE);
    }

    /**
     * Used for queued transfers. showErrorText sets the same visibilities for failures, and both
     * keep the close icon so the transfer can be cancelled while progress is below 99.
     */
    public void showStatusText(String state) {
        closeButton.setVisibility(VISIBLE);
        expandToggle.setVisibility(GONE);
        stateView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        descView.setVisibility(VISIBLE);
        descView.setText(state);
    }

    /**
     * Labels appear only when enabled through setLabelVisible and the list is non-empty; a null or
     * empty list hides them.
     */
    public void setTags(List<Tag> tags) {
        if (labels == null) {
            return;
        }
        if (labelVisible && tags != null && tags.size() > 0) {
            labels.setTags(getContext(), tags);
            labels.setVisibility(VISIBLE);
        } else {
            labels.setVisibility(View.GONE);
        }
    }

    /**
     * When the strip is already on screen, this only repeats the onExpand callback. Otherwise it
     * builds the buttons, makes the strip visible, notifies the listener, swaps the icon and
     * starts the expand animation. After 120 ms it calls SystemHelper.revealView on the strip,
     * which with the default 160 ms duration falls before the animation ends.
     */
    public void toggleMenu() {
        if (isMenuShown()) {
            if (expandStatusListener != null) {
                expandStatusListener.onExpand(FileItemMenuBar.this, item);
            }
        } else {
            addMenuButtons();
            menuLayout.setVisibility(VISIBLE);
            if (expandStatusListener != null) {
                expandStatusListener.onExpand(FileItemMenuBar.this, item);
            }
            expandToggle.setImageResource(collapseIconRes);
            if (menuLayout != null) {
                startExpandAnimation(menuLayout, VISIBLE);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemHelper.revealView(menuLayout);
                }
            }, 120);
        }
    }

    /**
     * Refreshes the enabled state of buttons already in the strip by matching each label against
     * resource strings. It does nothing while the menu is closed, because the list is empty then.
     * A comment label carrying a count such as (3) does not equal the plain string and is left as
     * it was. Each check parses the permissions again.
     */
    public void updateMenuButtons(BaseItem item) {
        Resources resources = getResources();
        String text;
        for (ItemMenuButton button : menuButtons) {
            text = button.getText();
            if (resources.getString(R.string.share).equals(text)) {
                button.setEnabled(PermissionsManager.canShare(item.parsePermissions()) && !item.is_share_disabled());
            } else if (resources.getString(R.string.comment).equals(text)) {
                button.setEnabled(PermissionsManager.hasCreateCommentPermission(item.parsePermissions()));
            } else if (resources.getString(R.string.view).equals(text)) {
                button.setEnabled(PermissionsManager.canView(item.parsePermissions()));
            } else if (resources.getString(R.string.restore).equals(text)) {
                button.setEnabled(PermissionsManager.canRestore(item.parsePermissions()));
            } else if (resources.getString(R.string.cleanTrash).equals(text)) {
                button.setEnabled(PermissionsManager.canPermanentlyDelete(item.parsePermissions()));
            }
        }
    }

    /**
     * Unlike setItemDetail, the created time wins over the modified time here. A null size counts
     * as 0, and with neither time only the size is shown.
     */
    public void setLocalItemDetail(LocalItem localItem) {
        long size = localItem.getSize() != null ? localItem.getSize() : 0;
        long createTime = localItem.getCreated_at() != null ? localItem.getCreated_at() : 0;
        if (localItem.getCreated_at() != null) {
            descView.setText(SystemHelper.formatFileSize(size) + " , " + TimeUtils.formatRelativeTime(getResources(), createTime));
        } else if (localItem.getModified_at() != null) {
            descView.setText(SystemHelper.formatFileSize(size) + " , " + TimeUtils.formatRelativeTime(getResources(), localItem.getModified_at()));
        } else {
            descView.setText(SystemHelper.formatFileSize(size));
        }
    }

    public void showErrorText(String error) {
        closeButton.setVisibility(VISIBLE);
        stateView.setVisibility(GONE);
        expandToggle.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        descView.setText(error);
        descView.setVisibility(VISIBLE);
    }

    /**
     * Shows the type icon unless the view's tag already equals the file's version key, in which
     * case the current image is kept. A remote thumbnail is then requested only when a version key
     * exists and either a small thumbnail has been generated or a local item is bound. Non-file
     * items always get the plain icon and a cleared tag.
     */
    public void loadThumbnail(BaseItem baseItem) {
        if (thumbView == null) {
            return;
        }
        Context context = getContext();
        int thumbSize = context.getResources().getDimensionPixelOffset(R.dimen.page_item_thumb_size);
        if (baseItem instanceof FileItem) {
            String version_key = ((FileItem) baseItem).getFile_version_key();
            String currentTag = (String) thumbView.getTag();
            if (currentTag == null || !currentTag.equals(version_key)) {
                thumbView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(baseItem), thumbSize, thumbSize));
                thumbView.setTag(null);
            }
            if (version_key != null && (((FileItem) baseItem).getSmall_thumbnail_generated() || localItem != null)) {
                ImageLoaderHelper.getInstance(getContext()).displayThumbnail(thumbView, version_key, baseItem.getId());
            }
        } else {
            thumbView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(baseItem), thumbSize, thumbSize));
            thumbView.setTag(null);
        }
    }

    /**
     * Always starts from an icon picked by file name. For images it then prefers a remote
     * thumbnail by version key, treating null and empty keys alike. Otherwise it decodes the local
     * file at 100 by 80 dp, but only for jpeg, jpg or bmp files that exist on disk. Any exception
     * is printed and the name icon stays.
     */
    public void loadLocalThumbnail(LocalItem item) {
        if (thumbView == null) {
            return;
        }
        Context context = getContext();
        int thumbSize = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size);
        thumbView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileTypeByName(item.getName()), thumbSize, thumbSize));
        //本地文件显示缩略图
        if (CybezoFileCache.isImageItem(item.getFileItem())) {
            try {
                String fileVersionKey = item.getFile_version_key();
                DataTypes.FileTypes fileType = FileIconUtils.getFileType(item.getFileItem());
                if (fileVersionKey != null && !"".equals(fileVersionKey)) {
                    ImageLoaderHelper.getInstance(context).displayThumbnail(thumbView, fileVersionKey, item.getFile_id());
                } else if (item.getPath() != null && new File(item.getPath()).exists() && (fileType == DataTypes.FileTypes.jpeg || fileType == DataTypes.FileTypes.jpg || fileType == DataTypes.FileTypes.bmp)) {
                    ImageLoaderHelper.getInstance(context).displayLocalFile(thumbView, item.getPath(), SystemHelper.dpToPx(context, 100), SystemHelper.dpToPx(context, 80));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True only when the strip and all its ancestors are visible, so a detached or hidden row
     * reports false.
     */
    public boolean isMenuShown() {
        return menuLayout.isShown();
    }

    /**
     * Returns the transfer name when a local item is bound, since nameView is not updated in that
     * mode.
     */
    public String getFileName() {
        if (localItem != null && localNameView != null) {
            return localNameView.getText().toString();
        } else if (nameView != null) {
            return nameView.getText().toString();
        }
        return null;
    }

    public BaseItem getItem() {
        return item;
    }

    public LocalItem getLocalItem() {
        return localItem;
    }

    /**
     * With a local item bound, a tap retries a failed upload, resumes a failed download or opens a
     * finished transfer; taps in other states do nothing. Otherwise a visible checkbox means
     * selection mode, so the tap flips it and reports the new state. If the checkbox is hidden,
     * the item is opened, with search hits converted first.
     */
    @Override
    public void onClick(View v) {
        if (localItem != null) {
            if (DataTypes.Transport_State.upload_fault.name().equals(localItem.getState())) {
                if (transferEventListener != null) {
                    transferEventListener.onRetryRequested(localItem);
                }
            } else if (DataTypes.Transport_State.download_fault.name().equals(localItem.getState())) {
                if (transferEventListener != null) {
                    transferEventListener.onResumeRequested(localItem);
                }
            } else if (DataTypes.Transport_State.download_success.name().equals(localItem.getState()) || DataTypes.Transport_State.upload_success.name().equals(localItem.getState())) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(localItem);
                }
            }
        } else if (item != null) {
            if (checkBox.isShown()) {
                checkBox.setChecked(!checkBox.isChecked());
                if (selectedStateListener != null) {
                    selectedStateListener.updateSelection(item, checkBox.isChecked());
                }
            } else if (itemClickListener != null) {
                if (item instanceof SearchItem) {
                    itemClickListener.onItemSelected(item.isFolder() ? ((SearchItem) item).convertToFolder() : ((SearchItem) item).convertToFile());
                } else {
                    itemClickListener.onItemSelected(item);
                }
            }
        }
    }

    /**
     * Showing the checkbox is what switches onClick into selection mode.
     */
    public void setCheckable(boolean checkable) {
        if (checkable) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * The toggle appears only when expansion is requested and the row shows either a remote item
     * or a local item whose upload or offline download has finished. For example, a local item
     * that is still downloading stays without a toggle.
     */
    public void setExpandable(boolean expandable) {
        if (expandable && ((viewSwitcher.getDisplayedChild() == 0) || (localItem != null && (localItem.isUploadSuccess() || localItem.isOfflineSuccess())))) {
            expandToggle.setVisibility(VISIBLE);
        } else {
            expandToggle.setVisibility(GONE);
        }
    }

    /**
     * Affects only the next setTags call; labels already shown stay until the row is bound again.
     */
    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }

    /**
     * Sets the strip's state at once, without animation. Old buttons are cleared and rebuilt only
     * for VISIBLE; INVISIBLE and GONE both leave the strip empty with the expand icon.
     */
    public void setMenubarVisible(int visibility) {
        if (menuLayout != null) {
            clearMenuButtons();
            menuLayout.setVisibility(visibility);
            expandToggle.setImageResource(visibility == VISIBLE ? collapseIconRes : expandIconRes);
            if (visibility == VISIBLE) {
                addMenuButtons();
            }
        } else {
            expandToggle.setImageResource(expandIconRes);
        }
    }

    /**
     * Listeners may be null or replaced at any time; every call site checks for null when the
     * event fires.
     */
    public void setOnExpandStatusChangedListener(OnExpandStatusChangedListener<BaseItem> expandStatusListener) {
        this.expandStatusListener = expandStatusListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener<BaseItem, LocalItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemMenuClickedListener(OnItemMenuClickedListener<BaseItem> listener) {
        this.menuClickListener = listener;
    }

    public void setOnItemSelectedStateChangeListener(OnItemSelectedStateChangeListener<BaseItem> listener) {
        this.selectedStateListener = listener;
    }

    public void setOnTransferEventChangeListener(OnTransferEventChangeListener<LocalItem> transferChangeListener) {
        this.transferEventListener = transferChangeListener;
    }

    /**
     * Holds a reference to the bar so it can reach the bar's package-visible menuLayout, item and
     * expandStatusListener when the animation ends.
     */
    static class AnimationInfoListener implements Animation.AnimationListener {
        final FileItemMenuBar bar;
        private View view;
        private int collapse;

        public AnimationInfoListener(FileItemMenuBar bar, View view, int collapse) {
            this.bar = bar;
            this.view = view;
            this.collapse = collapse;
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            // Only the collapse direction has end work: hiding the strip, clearing the buttons,
            // then reporting onCollapse with the bar's current item.
            if (collapse == 1 && view != null) {
                bar.menuLayout.setVisibility(View.GONE);
                bar.clearMenuButtons();
                if (bar.expandStatusListener != null) {
                    bar.expandStatusListener.onCollapse(bar, bar.item);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
