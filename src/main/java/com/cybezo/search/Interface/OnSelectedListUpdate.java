package com.cybezo.search.Interface;

import java.util.ArrayList;

/**
 * Notified by setSelectedItems with the list exactly as passed, null included.
 */
public interface OnSelectedListUpdate<T> {
    /**
     * while directly update selected items by call  {@link com.cybezo.search.WrapSearchableFragment#setSelectedItems(java.util.ArrayList)}
     */
    public void onSelectedListUpdate(ArrayList<T> selected);

}
