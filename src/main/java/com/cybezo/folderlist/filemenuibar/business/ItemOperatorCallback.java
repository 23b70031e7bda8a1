/*
 * Caller hooks: isAllowed gates each job, and onSuccess or onError receives the outcome.
 */
package com.cybezo.folderlist.filemenuibar.business;

import com.cybezo.network.NetworkException;

public interface ItemOperatorCallback {
    boolean isAllowed();

    boolean onSuccess(Object obj);

    void onError(NetworkException networkException);
}
