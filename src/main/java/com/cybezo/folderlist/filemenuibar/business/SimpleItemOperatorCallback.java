/*
 * A do-nothing ItemOperatorCallback: it ignores errors, returns false from onSuccess and allows
 * the operation, so subclasses override only the callbacks they use.
 */
package com.cybezo.folderlist.filemenuibar.business;

import com.cybezo.network.NetworkException;

public class SimpleItemOperatorCallback implements ItemOperatorCallback {

    @Override
    public void onError(NetworkException exception) {

    }

    @Override
    public boolean onSuccess(Object data) {
        return false;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }
}
