/*
 * A horizontal strip of three pre-built ActionBarIcon slots that shows ActionIconBeen actions up
 * to a limit. setActions fills the slots in order through bindIcons. When there are more beans
 * than the limit, the last slot becomes a "more" icon, and its click opens a PopupWindow list of
 * the remaining beans. Taps on plain icons and on popup rows go to the OnActionIconClickListener
 * saved by setActions; beans with their own click listener use that instead. popupWindow is
 * cleared on dismiss so the overflow icon can open a new popup.
 */
package com.cybezo.actionbar.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionButtonContainers extends LinearLayout {
    private ArrayList<ActionBarIcon> iconViews = new ArrayList<>();
    /**
     * Indexed by Action.ordinal(), so this order must match the enum declaration. An enum constant
     * with no entry here makes getActionId throw ArrayIndexOutOfBoundsException.
     */
    private static int[] actionIds ={R.id.action_add,R.id.action_search,R.id.action_mark_read,R.id.more,R.id.share,R.id.collaber,R.id.select,R.id.property,R.id.label,R.id.invite,R.id.close,R.id.sort_file};

    public static int getActionId(Action action) {
        return actionIds[action.ordinal()];
    }

    public ActionButtonContainers(Context context) {
        this(context, null);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcons();
    }

    /**
     * Non-null only while a popup exists. It is set to null on dismiss and on an outside touch, so
     * OverflowOnclick can open another popup.
     */
    PopupWindow popupWindow;
    protected OnActionIconClickListener clickListener;


    private void showPopup(final Context context, View view, final List<ActionIconBeen> items) {
        // Each row maps the keys "text" and "icon", which the adapter below binds to
        // R.id.settingtext and R.id.icon.
        List<Map<String, Object>> textdata = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("text", items.get(i).text);
            item.put("icon", items.get(i).iconRes);
            textdata.add(item);
        }
        final View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.setting, null);
        ListView listView = (ListView) popupWindow_view.findViewById(R.id.settinglist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(clickListener!=null)
                    clickListener.onIconClick(items.get(position));
                popupWindow.dismiss();
            }
        });
        // A down touch that reaches the root view rather than a list row dismisses the popup and
        // consumes the event.
        popupWindow_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        return true;
                    }
                }
                return false;
            }
        });
        // Width comes from a dimension resource and height wraps the list. The final true makes
        // the window focusable.
        popupWindow = new PopupWindow(popupWindow_view, context.getResources().getDimensionPixelOffset(R.dimen.title_pop_width), LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });

        SimpleAdapter listItemAdapter = new SimpleAdapter(context, textdata, R.layout.profileitem,
                new String[]{"icon", "text"}, new int[]{R.id.icon, R.id.settingtext});
        listView.setAdapter(listItemAdapter);
        listItemAdapter.notifyDataSetChanged();

        //使其聚集
        popupWindow.setFocusable(true);

        //设置好参数之后再show
        popupWindow.showAsDropDown(view);

    }


    /**
     * Beans are bound to slots by index, so beens.length must not exceed the three slots or get
     * throws IndexOutOfBoundsException. updateIcon's result is ignored, so the listener is set
     * here on every call. A bean with its own listener keeps it; otherwise a BeenActionsListener
     * forwards the tap.
     */
    private void bindIcons(ActionIconBeen... beens) {
        for (int i = 0; i < beens.length; i++) {
            ActionBarIcon icon = iconViews.get(i);
            icon.updateIcon(beens[i]);
            icon.setVisibility(VISIBLE);
            if(beens[i].clickListener !=null){
                icon.setOnClickListener(beens[i].clickListener);
            }else{
                icon.setOnClickListener(new BeenActionsListener(beens[i]));
            }
        }
        // Hides the leftover slots. The start index reduces to beens.length, so two beans hide
        // slot 2 only.
        if (iconViews.size() > beens.length) {
            for (int i = iconViews.size() - (iconViews.size() - beens.length); i < iconViews.size(); i++) {
                iconViews.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Opens the popup only when none exists, so repeated taps while it shows do nothing.
     */
    class OverflowOnclick implements View.OnClickListener {
        private ArrayList<ActionIconBeen> overflowItems;

        public OverflowOnclick(ArrayList<ActionIconBeen> overflowItems) {
            this.overflowItems = overflowItems;
        }

        @Override
        public void onClick(View v) {
            if (popupWindow == null)
                showPopup(getContext(), v, overflowItems);
        }
    }

    /**
     * Reads clickListener at tap time, so a later setActions call also redirects icons bound
     * earlier.
     */
    class BeenActionsListener implements OnClickListener {
        private ActionIconBeen actionBeen;

        public BeenActionsListener(ActionIconBeen actionBeen) {
            this.actionBeen = actionBeen;
        }

        @Override
        public void onClick(View v) {

          if(clickListener!=null)
              clickListener.onIconClick(actionBeen);
        }
    }


    protected void initIcons() {
        Context context = getContext();
        setOrientation(HORIZONTAL);
        // Three slots, matching MAX_VISIBLE_ACTION_COUNT. All start GONE until bindIcons shows
        // them.
        int num = 3;

        for (int i = 0; i < num; i++) {
            ActionBarIcon iconView = new ActionBarIcon(context);
            iconView.setVisibility(GONE);
            iconViews.add(iconView);
            addView(iconView);
        }

    }

    /**
     * @param num it decides how actions will be reduced
     */
    public void setActions(int num, OnActionIconClickListener listener, ActionIconBeen... beens) {
        clickListener= listener;
        // With more beans than num, the first num - 1 go in front and the rest, from index num -
        // 1, go into the overflow list. For example, with num 3 and five beans, the strip shows
        // beans 0 and 1 plus "more", and "more" holds beans 2 to 4.
        if (beens.length > num) {
            ActionIconBeen[] frontBeens = new ActionIconBeen[num];
            System.arraycopy(beens, 0, frontBeens, 0, num - 1);
            ArrayList<ActionIconBeen> otherIcons = new ArrayList<>();
            List<ActionIconBeen> orList = Arrays.asList(beens).subList(num - 1, beens.length);
            otherIcons.addAll(orList);
            // The "more" bean carries its own OverflowOnclick, so bindIcons attaches that instead
            // of a BeenActionsListener.
            frontBeens[frontBeens.length - 1] = new ActionIconBeen(R.drawable.actionbar_more, getActionId(Action.more), Action.more,getResources().getString(R.string.more), new OverflowOnclick(otherIcons));
            bindIcons(frontBeens);
        } else {
            bindIcons(beens);
        };
    }

    public void setDefaultActions(OnActionIconClickListener listener, ActionIconBeen... beens) {
        setActions(MAX_VISIBLE_ACTION_COUNT, listener, beens);
    }

    private final static int MAX_VISIBLE_ACTION_COUNT = 3;

    /**
     * Dismissing fires the OnDismissListener, which clears popupWindow.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
