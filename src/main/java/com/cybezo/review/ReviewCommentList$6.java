package com.cybezo.review;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.zsyp.R;

/**
 * Shows one error box at a time, replacing any box already open.
 */
class ReviewCommentList$6 implements Runnable {
	final ReviewCommentList this$0;

	final String val$errMsg;

	ReviewCommentList$6(ReviewCommentList this$0, String errMsg) {
		this.this$0 = this$0;
		this.val$errMsg = errMsg;
	}

	@Override
	public void run() {
		// Skipped when the fragment is detached or the activity is finishing, since showing a
		// dialog then would fail.
		if ( (this.this$0.getActivity() != null)
				&& (!this.this$0.getActivity().isFinishing())) {
			if (this.this$0.messageBox != null) {
				this.this$0.messageBox.dismiss();
			}
			this.this$0.messageBox = MessageBoxFactory.createAlertBoxWithListener(
					this.this$0.getString(R.string.tips), this.this$0.getString(R.string.ok),
					ALERT_TYPE.ERROR, val$errMsg,
					new ReviewCommentList$6$1(this));
			// The dismiss listener is set before show so that every dismissal path clears
			// messageBox.
			this.this$0.messageBox.setDismissListener(
					new ReviewCommentList$6$2(this));
			this.this$0.messageBox.show(this.this$0.getActivity().getSupportFragmentManager(),
					"exception_dialog");
		}
	}

}
