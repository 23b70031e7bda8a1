package com.cybezo.review;

import com.cybezo.dialog.ToastType;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.zsyp.R;

/**
 * Error handler for the save request. It always returns true to report that the error was handled.
 */
class EditReviewActivity$EditReviewInfo$1 implements ExceptionHandleCallBack {

    final EditReviewActivity$EditReviewInfo info;

    EditReviewActivity$EditReviewInfo$1(EditReviewActivity$EditReviewInfo info_) {
        info = info_;
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        // A validation error is shown as an invalid-contact message, and the current selection is
        // cleared so the user picks again.
        if (networkException != null && networkException.getExceptionType() == NetworkException.NetExcep.action_validation_error) {
            info.activity.showToast(info.activity.getString(R.string.exception_invalid_contact), ToastType.error);
            if (info.activity.addMemberFragment != null) {
                info.activity.addMemberFragment.clearMembers();
            }
        } else if (!info.activity.isFinishing()) {
            info.activity.handleException(networkException);
        }
        return true;
    }
}
