package com.cybezo.review;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.contacts.widget.ClipContactView;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.review.holder.ReviewDetailFileInfoHolder;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

/**
 * Binds the review header: name, inviter, deadline, reviewers and up to two files.
 */
class ReviewCommentList$RequestReviewHolder implements ClipContactView.ExpandedListener {
	final ReviewCommentList owner;

	private ClipContactView reviewerView;

	private TextView diedLineView;

	private TextView reviewNameView;

	private TextView inviterView;

	private RelativeLayout inviterLayout;

	private LinearLayout fileItemList;

	TextView collapseView;

	private TextView fileCountView;

	private View fileCountLayout;

	public ReviewCommentList$RequestReviewHolder(ReviewCommentList owner, Context context,
			View view) {
		this.owner = owner;
		fileCountView = ((TextView) view.findViewById(R.id.file_count));
		reviewerView = ((ClipContactView) view.findViewById(R.id.reviewer));
		reviewerView.setExpandedListener(this);
		diedLineView = ((TextView) view.findViewById(R.id.died_line));
		inviterView = ((TextView) view.findViewById(R.id.inviter));
		inviterLayout = ((RelativeLayout) view.findViewById(R.id.inviter_layout));
		reviewNameView = ((TextView) view.findViewById(R.id.review_name));
		fileItemList = ((LinearLayout) view.findViewById(R.id.file_item_list));
		fileCountLayout = view.findViewById(R.id.lin_file_count);
		collapseView = ((TextView) view.findViewById(R.id.tv_clopse));
		// The collapse button is shown only while the reviewer list is expanded.
		collapseView.setOnClickListener(new ReviewCommentList$RequestReviewHolder$1(this, owner));
	}

	@Override
	public void onExpanded() {
		if (collapseView != null) {
			collapseView.setVisibility(View.VISIBLE);
		}
	}

	public void showFileItems(DataTypes.BaseItems items) {
		// At most two files are shown inline, so 5 files show 2 rows plus an "all files" link.
		int item_count = items.children_count > 2 ? 2 : items.children_count;
		fileItemList.removeAllViews();
		for (int i = 0; i < item_count; i++) {
			View convertView = LayoutInflater.from(this.owner.baseActivity)
					.inflate(R.layout.file_item, null);
			ReviewDetailFileInfoHolder holder = new ReviewDetailFileInfoHolder(
					this.owner.baseActivity, convertView);
			convertView.setTag(holder);
			holder.bind(items.items.get(i)
					.convertToFile(),this.owner.getReviewId());
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			itemParam.leftMargin = 0;
			convertView.setPadding(0, 0, 0, 0);
			// The inviter can always open files. Others can open them only while the review is
			// open.
			if (this.owner.isCurrentUserInviter() || (!this.owner.isReviewExpired() && !this.owner.isReviewComplete())) {
				convertView
						.setOnClickListener(new ReviewCommentList$RequestReviewHolder$3(this,
								items));
				convertView.findViewById(R.id.album_arrow).setVisibility(View.VISIBLE);
			} else {
				convertView
						.setOnClickListener(new ReviewCommentList$RequestReviewHolder$4(this));
				convertView.findViewById(R.id.album_arrow).setVisibility(View.GONE);
			}
			fileItemList.addView(convertView, itemParam);
			// A 1px divider goes between rows but not after the last row.
			if (i < item_count - 1) {
				TextView v = new TextView(owner.baseActivity);
				v.setBackgroundColor(owner.baseActivity.getResources().getColor(R.color.divider_color));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				fileItemList.addView(v, params);
			}
			fileItemList.invalidate();
		}
		// The count link appears only when some files are hidden.
		if (items.children_count > 2) {
			fileCountView.setText(owner.baseActivity.getString(R.string.check_num_of_all_files, items.children_count));
			fileCountLayout.setOnClickListener(new ReviewCommentList$RequestReviewHolder$5(this,
					items));
			fileCountLayout.setVisibility(View.VISIBLE);
		} else {
			fileCountLayout.setVisibility(View.GONE);
		}
	}

	public void bindReviewInfo(DataTypes.ReviewInfoBundle bundle) {
		inviterView.setText(bundle.inviter.getName());
		reviewNameView.setText(bundle.name);
		bindReviewers(bundle.reviewers);
		// Complete takes priority over expired. The last branch is reached only when the review is
		// open.
		if (this.owner.isReviewComplete()) {
			diedLineView.setText(R.string.has_been_over);
		} else if (owner.isReviewExpired()) {
			diedLineView.setText(R.string.has_ended);
		} else if (bundle.due_time <= 0) {
			diedLineView
					.setText(owner.baseActivity.getString(R.string.diedline)
							+ owner.baseActivity.getString(R.string.colon)
							+ this.owner.baseActivity.getString(R.string.notset));
		} else if (!owner.isReviewExpired()
				&& !owner.isReviewComplete()) {
			diedLineView.setText(this.owner.baseActivity.getString(R.string.diedline)
					+ owner.baseActivity.getString(R.string.colon)
					+ Utils
							.formatTime(bundle.due_time));
		}
		DataTypes.BaseItems items = new DataTypes.BaseItems();
		// bundle.items must not be null, since size() is called on it.
		items.children_count = bundle.items.size();
		items.items = bundle.items;
		showFileItems(items);
		inviterLayout.setOnClickListener(new ReviewCommentList$RequestReviewHolder$2(this,
				bundle));
	}

	public void bindReviewers(Contact[] reviewers) {
		reviewerView.setContacts(
				owner.baseActivity.getString(R.string.review_member),
				reviewers, true);
		// Rebinding always starts collapsed, which hides the collapse button.
		onCollapsed();
	}

	/**
	 * The "more" label asks for the whole list; setContacts then reports onExpanded.
	 */
	@Override
	public void onExpand() {
		if (owner.reviewInfo != null && owner.reviewInfo.reviewers != null) {
			reviewerView.setContacts(owner.baseActivity.getString(R.string.review_member), owner.reviewInfo.reviewers, false);
		}
	}

	public void onCollapsed() {
		if (collapseView != null) {
			collapseView.setVisibility(View.GONE);
		}
	}
}
