package com.cybezo.widget.fragmentslide;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * A stack of pages, one fragment per entry of a data path (root first), of which the last is
 * shown in a FragSlideContainerView. Opening data pushes a page; going back to an entry drops the
 * pages above it and shows its page again. A page is created the first time its entry is shown;
 * slidingIndex is always the position of the page concerned in the stack.
 */
public abstract class FragSlideManager<F extends Fragment, D> {
    private FragSlideContainerView container;
    private FragmentManager fragmentManager;
    /**
     * departmentStack and pages are parallel and always the same length; every change touches
     * both.
     */
    private final ArrayList<D> departmentStack = new ArrayList<>();
    /**
     * The page of each stack entry, null until that entry is first shown.
     */
    private final ArrayList<F> pages = new ArrayList<>();
    /**
     * -1 while no page is shown.
     */
    private int current = -1;

    protected abstract F createFragment(int slidingIndex, D department);

    /**
     * The page at slidingIndex is now shown in place of the page of oldDepartment; needSwitch is
     * true when it is an earlier page shown again, whose content may be stale.
     */
    protected abstract void onDepartmentSwitched(int slidingIndex, D oldDepartment, boolean needSwitch);

    /**
     * Data already in the stack at oldPos was opened again as a new page at slidingIndex.
     */
    protected abstract void onDepartmentPositionChanged(int slidingIndex, int oldPos, D department);

    protected abstract void onSlidePositionChanged(int slidingIndex, int pos, int oldPos);

    protected abstract boolean isValidData(Object data);

    protected abstract boolean isSameData(Object fragData, Object data);

    protected abstract Object getFragmentData(Fragment fragment);

    /**
     * The page is being left or closed.
     */
    protected abstract void stopFragment(Fragment fragment);

    /**
     * activity is the host the container belongs to.
     */
    public void init(Activity activity, FragSlideContainerView container) {
        // Must run before any page is shown, because showPage adds pages under this container's
        // id.
        this.container = container;
    }

    /**
     * Replaces the whole stack by the path and shows the page of its last entry.
     */
    public void setDepartments(ArrayList<D> departments, FragmentManager fragmentManager) {
        // Stored only here, so openDepartment and backTo need this method to have been called
        // first.
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (F page : pages) {
            if (page != null) {
                stopFragment(page);
                transaction.remove(page);
            }
        }
        // Old pages go in their own transaction. If the state is already saved, the change may be
        // lost.
        transaction.commitAllowingStateLoss();
        pages.clear();
        departmentStack.clear();
        // Reset so showPage does not take the new last entry as already shown.
        current = -1;
        for (D department : departments) {
            departmentStack.add(department);
            pages.add(null);
        }
        // An empty path leaves nothing shown and current at -1.
        if (!departmentStack.isEmpty()) {
            showPage(departmentStack.size() - 1);
        }
    }

    /**
     * Opens a page for department on top of the shown one; data already in the stack goes back to
     * its page instead, unless alwaysCreateNew.
     */
    public void openDepartment(D department, boolean alwaysCreateNew) {
        if (!isValidData(department)) {
            return;
        }
        // The search runs from the top, so the topmost equal entry is found.
        int oldPos = indexOf(department);
        if (oldPos >= 0 && !alwaysCreateNew) {
            // Going back to known data drops the pages above it. If it is already current, nothing
            // happens.
            showPage(oldPos);
            return;
        }
        departmentStack.add(department);
        pages.add(null);
        showPage(departmentStack.size() - 1);
        // Only with alwaysCreateNew can the same data sit in the stack twice. The callback follows
        // the new page being shown.
        if (oldPos >= 0) {
            onDepartmentPositionChanged(departmentStack.size() - 1, oldPos, department);
        }
    }

    public void backTo(D department) {
        int pos = indexOf(department);
        if (pos >= 0) {
            showPage(pos);
        }
    }

    public ArrayList<D> getDepartmentStack() {
        // This is the live list. Changing it puts it out of step with pages.
        return departmentStack;
    }

    public F getCurrentFragment() {
        return current >= 0 ? pages.get(current) : null;
    }

    public ArrayList<F> getFragments() {
        // Only the pages created so far, in stack order.
        ArrayList<F> fragments = new ArrayList<>();
        for (F page : pages) {
            if (page != null) {
                fragments.add(page);
            }
        }
        return fragments;
    }

    public int getCount() {
        return pages.size();
    }

    private int indexOf(D department) {
        for (int i = departmentStack.size() - 1; i >= 0; i--) {
            if (isSameData(departmentStack.get(i), department)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the page of entry index and closes the pages above it.
     */
    @SuppressWarnings("unchecked")
    private void showPage(int index) {
        int oldPos = current;
        // Showing the current entry again starts no transaction and fires no callbacks.
        if (oldPos == index) {
            return;
        }
        F oldPage = oldPos >= 0 ? pages.get(oldPos) : null;
        // Read before the loop below, which may remove oldPage. The data comes from the fragment,
        // not from the stack.
        D oldDepartment = oldPage != null ? (D) getFragmentData(oldPage) : null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(index > oldPos ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // Removing from the top down keeps the indices still to visit valid.
        for (int i = pages.size() - 1; i > index; i--) {
            F page = pages.remove(i);
            departmentStack.remove(i);
            if (page != null) {
                stopFragment(page);
                transaction.remove(page);
            }
        }
        // Only going forward keeps the old page, hidden. Going back, the loop above already
        // removed it.
        if (oldPos >= 0 && oldPos < index && oldPage != null) {
            stopFragment(oldPage);
            transaction.hide(oldPage);
        }
        F page = pages.get(index);
        boolean shownBefore = page != null;
        if (shownBefore) {
            transaction.show(page);
        } else {
            // Pages are created the first time their entry is shown, with the entry's stack
            // position.
            page = createFragment(index, departmentStack.get(index));
            pages.set(index, page);
            transaction.add(container.getId(), page);
        }
        transaction.commitAllowingStateLoss();
        current = index;
        onSlidePositionChanged(index, index, oldPos);
        // needSwitch is true when the page existed already and was only shown again.
        onDepartmentSwitched(index, oldDepartment, shownBefore);
    }
}
