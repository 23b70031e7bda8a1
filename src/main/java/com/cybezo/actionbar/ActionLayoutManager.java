/*
 * Builds a custom action bar inside the activity's toolbar and a search bar inside a separate
 * card, then lets the page drive both. In normal mode the bar shows the back slot, title and
 * subtitle, plus a text button or the action icon container; setTextButton and setActionIcons each
 * hide the other's view. showSearchBar resets the card and reveals it through InitiateSearch, and
 * each text change then goes to the current OnSearchTextChangeListener. hideSearch or
 * setSearchMode(false) closes the card. Search state listeners hear SEARCH or NORMAL only from
 * setSearchMode, so the caller decides when a mode change is announced.
 */
package com.cybezo.actionbar;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionButtonContainers;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.actionbar.listener.OnActionbarSearchStateListener;
import com.cybezo.actionbar.listener.OnSearchAnimationStateChangeListenerd;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.framework.BaseActivity;
import com.cybezo.search.OnSearchTextChangeListener;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * The action bar of one BaseActivity: back slot, title and subtitle, a text button or up to three
 * action icons inside the toolbar, and a search bar in the card laid over it.
 */
public class ActionLayoutManager {
    /**
     * Mode passed to each registered search state listener by setSearchMode.
     */
    public enum ACTIONMODE {
        NORMAL, SEARCH
    }

    private BaseActivity activity;
    private ViewGroup actionBarView;
    private FrameLayout searchCard;
    private View backView;
    private View titleLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView textButton;
    private ActionButtonContainers actionContainer;
    private EditText searchEdit;
    private TextView scopeView;
    /**
     * While set, this listener receives the query on every edit; showSearchBar installs it, and
     * setSearchMode(false) on an open bar clears it.
     */
    private OnSearchTextChangeListener searchTextListener;
    /**
     * Label of the chosen scope, replaced whenever the dropdown picks one; null for a search
     * without scopes.
     */
    private String selectedScope;
    private ArrayList<OnActionbarSearchStateListener> searchStateListeners = new ArrayList<>();
    /**
     * Nothing puts items here yet, so searchable pages start with an empty selection.
     */
    private ArrayList selectedItems = new ArrayList();

    public ActionLayoutManager(BaseActivity activity, RelativeLayout root, Toolbar toolbar, FrameLayout menuView) {
        this.activity = activity;
        // getSupportActionBar is null when the toolbar was not set as the support action bar;
        // otherwise its own title is turned off so only titleView shows a title.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against the toolbar without attaching, so the toolbar's layout params apply,
        // then added by hand.
        actionBarView = (ViewGroup) inflater.inflate(R.layout.layout_action_bar, toolbar, false);
        // Removes the toolbar's default start inset so the custom bar and its back slot reach the
        // edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.addView(actionBarView);
        backView = actionBarView.findViewById(R.id.LinBack);
        titleLayout = actionBarView.findViewById(R.id.actionbarNormal);
        titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        subtitleView = (TextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        textButton = (TextView) actionBarView.findViewById(R.id.actionbar_text_button);
        actionContainer = (ActionButtonContainers) actionBarView.findViewById(R.id.actionbar_actions);

        // The card stays hidden until a search starts; InitiateSearch reveals it over the bar.
        searchCard = menuView;
        searchCard.setVisibility(View.GONE);
        View searchBar = inflater.inflate(R.layout.layout_action_search, searchCard, false);
        searchCard.addView(searchBar);
        searchEdit = (EditText) searchBar.findViewById(R.id.search_edit);
        scopeView = (TextView) searchBar.findViewById(R.id.search_scope);
        // Only afterTextChanged reports, and it passes the whole current text rather than the
        // changed range.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchTextListener != null) {
                    searchTextListener.onSearchTextChanged(s.toString());
                }
            }
        });
    }

    public View getActionBarView() {
        return actionBarView;
    }

    /**
     * Null when the container has no view with the action's id; setActionVisible and
     * setActionActive check for this.
     */
    public View getActionView(Action action) {
        return actionContainer.findViewById(ActionButtonContainers.getActionId(action));
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getSearchView() {
        return searchEdit;
    }

    public View getSearchBar() {
        return searchCard;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Both the listener and the clickable flag are cleared, because setClickableTitle may have
        // set a listener, and setting a click listener also makes the view clickable.
        titleView.setOnClickListener(null);
        titleView.setClickable(false);
    }

    public void setClickableTitle(String title, View.OnClickListener listener) {
        titleView.setText(title);
        titleView.setOnClickListener(listener);
    }

    /**
     * Changes only the text, so a clickable title stays clickable while the list scrolls.
     */
    public void setScrollTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        titleLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBackEnabled(boolean enabled) {
        backView.setEnabled(enabled);
        // A disabled back slot is drawn at 40% opacity; setActionActive dims icons the same way.
        backView.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * A text button takes the place of the action icons.
     */
    public void setTextButton(String text, View.OnClickListener listener) {
        actionContainer.setVisibility(View.GONE);
        textButton.setText(text);
        textButton.setOnClickListener(listener);
        textButton.setVisibility(View.VISIBLE);
    }

    public void setTextButtonVisible(boolean visible) {
        textButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionIcons(OnActionIconClickListener listener, ActionIconBeen... beens) {
        textButton.setVisibility(View.GONE);
        actionContainer.setVisibility(View.VISIBLE);
        actionContainer.setDefaultActions(listener, beens);
    }

    public void clearActionIcons() {
        actionContainer.setDefaultActions(null);
    }

    public void hideActions() {
        // Any popup the container shows is dismissed first, so no popup stays on screen once the
        // icons are hidden.
        actionContainer.dismissPopup();
        actionContainer.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing for an action that has no icon in the bar.
     */
    public void setActionVisible(Action action, boolean visible) {
        View view = getActionView(action);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionActive(Action action, boolean active) {
        View view = getActionView(action);
        if (view != null) {
            view.setEnabled(active);
            view.setAlpha(active ? 1f : 0.4f);
        }
    }

    /**
     * Leaving search mode closes an open search bar at once; listeners hear the new mode either
     * way.
     */
    public void setSearchMode(boolean search) {
        // Closes the card without the animation, by swapping visibility directly; clearing the
        // listener stops later edits from reaching the old page.
        if (!search && searchCard.getVisibility() == View.VISIBLE) {
            searchCard.setVisibility(View.GONE);
            actionBarView.setVisibility(View.VISIBLE);
            searchTextListener = null;
        }
        ACTIONMODE mode = search ? ACTIONMODE.SEARCH : ACTIONMODE.NORMAL;
        // The list is copied before notifying, so a listener may add or remove listeners from
        // inside its callback.
        for (OnActionbarSearchStateListener listener : new ArrayList<>(searchStateListeners)) {
            listener.onSearchStateChanged(mode);
        }
    }

    /**
     * Opens the search bar with an empty query. With scopes, the first one is selected and a tap
     * on the scope label picks another from a dropdown, reported to scopeListener.
     */
    public void showSearchBar(String hint, OnSearchTextChangeListener textListener, View.OnClickListener backListener,
                              final ActionIconBeen[] scopes, final OnActionIconClickListener scopeListener) {
        // The listener is dropped before the text is cleared, so the previous page does not
        // receive an empty query from setText; the new listener is installed only after the reset.
        searchTextListener = null;
        searchEdit.setText("");
        searchEdit.setHint(hint);
        searchTextListener = textListener;
        searchCard.findViewById(R.id.search_back).setOnClickListener(backListener);
        if (scopes != null && scopes.length > 0) {
            // With scopes labelled A and B the label starts as A; picking position 1 in the
            // dropdown shows B, stores it as selectedScope and passes scopes[1] to scopeListener,
            // so dropdown positions index the scopes array.
            selectedScope = scopes[0].text;
            scopeView.setText(selectedScope);
            scopeView.setVisibility(View.VISIBLE);
            scopeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DropdownMenuMaker.getInstance().showSearchSpinner(activity, scopes, new DropdownMenuMaker.OnMenuItemClickedListener() {
                        @Override
                        public void onMenuItemClicked(View view, int position, String data) {
                            // The dropdown is closed before the state changes, and scopeListener
                            // receives the whole ActionIconBeen, not only its label.
                            DropdownMenuMaker.getInstance().dismissDialog();
                            selectedScope = data;
                            scopeView.setText(data);
                            if (scopeListener != null) {
                                scopeListener.onIconClick(scopes[position]);
                            }
                        }
                    });
                }
            });
        } else {
            // Cleared so that getSelectedText reports no scope for a scopeless search, even after
            // an earlier scoped one.
            selectedScope = null;
            scopeView.setVisibility(View.GONE);
        }
        // The card is revealed only when it is hidden, so calling this again on an open bar just
        // resets its query, hint and scopes.
        if (searchCard.getVisibility() != View.VISIBLE) {
            InitiateSearch.toggleSearchLayout(activity, actionBarView, searchCard, searchEdit, null);
        }
        // Focus goes to the query field whether the bar was just revealed or already open.
        searchEdit.requestFocus();
    }

    /**
     * Closes the search bar with its animation; the listener hears the end, at once if the bar
     * was not open.
     */
    public void hideSearch(OnSearchAnimationStateChangeListenerd listener) {
        // Toggles only a visible card, so this call never reopens a closed bar.
        if (searchCard.getVisibility() == View.VISIBLE) {
            InitiateSearch.toggleSearchLayout(activity, actionBarView, searchCard, searchEdit, listener);
        } else if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * The label of the search scope in use, or null when the search has no scopes.
     */
    public String getSelectedText() {
        return selectedScope;
    }

    public void addSearchStateListener(OnActionbarSearchStateListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice, and each
        // removal takes out only one copy.
        searchStateListeners.add(listener);
    }

    public void removeSearchStateListener(OnActionbarSearchStateListener listener) {
        searchStateListeners.remove(listener);
    }

    public ArrayList getSelectedItems() {
        return selectedItems;
    }
}
