package com.cybezo;

import android.app.Activity;
import android.content.Context;

import com.cybezo.framework.BaseFragment;

/**
 * Base of the home screen's tabs. MainActivity tells the tab when it is shown or tapped again and
 * hands it the Back key first.
 */
public abstract class HomeBaseFragment extends BaseFragment {
    /**
     * The host activity, set on attach.
     */
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is null until the fragment is first attached.
        context = activity;
    }

    @Override
    protected String getPageName() {
        return getAnalyticsName();
    }

    /**
     * The page name reported to analytics; the fragment tag unless a tab names itself.
     */
    protected String getAnalyticsName() {
        return getFragmentTag();
    }

    /**
     * The tag MainActivity adds the tab under.
     */
    protected String getFragmentTag() {
        // The simple name has no package, so two tab classes with the same name in different
        // packages would share it.
        return getClass().getSimpleName();
    }

    /**
     * Called when the tab becomes the visible one.
     */
    public void onPageShown() {
    }

    public void refreshCurrentList() {
    }

    public void scrollToTop() {
    }

    /**
     * Called when the visible tab is tapped again; the current list is refreshed.
     */
    public void onReselected() {
        // Subclasses that override this lose the refresh unless they call super.
        refreshCurrentList();
    }

    /**
     * True when the tab used the Back key itself.
     */
    public boolean onBackPressed() {
        // False by default, so the activity handles Back.
        return false;
    }
}
