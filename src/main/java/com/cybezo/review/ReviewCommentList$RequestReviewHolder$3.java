package com.cybezo.review;

import android.view.View;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.folderlist.common.FileInfoHolder;
import com.cybezo.model.DataTypes;

/**
 * Opens the tapped file, passing all review files as siblings.
 */
class ReviewCommentList$RequestReviewHolder$3 implements View.OnClickListener {
	final ReviewCommentList$RequestReviewHolder this$1;

	final DataTypes.BaseItems val$items;

	ReviewCommentList$RequestReviewHolder$3(ReviewCommentList$RequestReviewHolder this$1, DataTypes.BaseItems items) {
		this.this$1 = this$1;
		this.val$items = items;
	}

	@Override
	public void onClick(View view) {
		// The tag is set to the holder in showFileItems.
		FileInfoHolder holder = (FileInfoHolder) view.getTag();
		ReviewCommentList.dispatchOpenFile(this.this$1.owner,
				holder.currentItem, FileIconUtils
						.filterAvailablePreviewFiles(this.val$items.getItems()));
	}
}
