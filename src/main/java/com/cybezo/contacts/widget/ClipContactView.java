/*
 * Lays out an optional title followed by contact items in rows that wrap, like flowing text.
 * setContacts rebuilds the children: a title TextView first when a title is given, then one
 * UserItemView per contact. When collapsing a list of more than three, it adds three items plus a
 * tappable count of the rest. onMeasure stores a single row height that onLayout reuses, so layout
 * depends on measure having run first.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.zsyp.R;

public class ClipContactView extends ViewGroup {
	String title;
	Contact[] contacts;
	Context context;
	/**
	 * Pixel width of the title text, taken from its paint in setContacts and only updated when a
	 * title is given. Every child's width is capped at the available width minus this value and 2
	 * more pixels.
	 */
	private int titleWidth = 0;
	public String tag = "ClipContactView";
	/**
	 * Height of the tallest measured child plus 2 pixels, set in onMeasure and used by onLayout as
	 * the step between every row.
	 */
	private int rowHeight;

	public ClipContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public ClipContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public ClipContactView(Context context) {
		super(context);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;

	}

	private void setupMoreView(TextView view, int size) {
		// The remaining count fills the cliptext format string; a list of 5 collapsed to 3 shows
		// 2.
		String text = String.format(getResources().getString(R.string.cliptext), size);
		view.setTextAppearance(context, R.style.Large_Name_WrapContent);
		int white = context.getResources().getColor(R.color.title_color);
		view.setTextColor(white);
		view.setText(text);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandedListener != null)
					expandedListener.onExpand();
			}
		});
	}

	/**
	 * Builds the first contact's item with a left indent; when clickable, it marks the contact
	 * active before opening its detail screen.
	 */
	private void addContactView(final Contact contact, final boolean lastItem) {
		UserItemView ui = new UserItemView(context, contact);

		if (!lastItem) {
			ui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					contact.setIs_active(true);
					CybezoRedirector.openUserDetail((BaseActivity) ClipContactView.this.context, contact);
				}
			});
		}
		ui.setPadding((int) context.getResources().getDimension(R.dimen.contact_name_item_span), 0, 0, 0);
		ui.bind(contact, lastItem, false);
		this.addView(ui);
	}

	private void addContactItem(final Contact contact, boolean noComma, final boolean lastItem) {
		UserItemView ui = new UserItemView(context, contact);
		if (!lastItem) {
			ui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CybezoRedirector.openUserDetail((BaseActivity) ClipContactView.this.context, contact);
				}
			});
		}
		ui.setPadding(0, 0, 0, 0);
		ui.bind(contact, lastItem, noComma);
		this.addView(ui);
	}

	ExpandedListener expandedListener;

	/**
	 * contacts must be non-null. All children are removed first, so repeated calls replace rather
	 * than append. In the collapsed case each shown item is bound with lastItem true, so none gets
	 * a click listener or arrow and each shows a comma. In the full case every item is clickable,
	 * and onExpanded fires after all are added, so the listener must be set beforehand to hear it.
	 */
	public void setContacts(String title, Contact[] contacts, boolean collapsing) {
		this.contacts = contacts;
		this.title = title;
		this.removeAllViews();
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setTextAppearance(context, R.style.Large_Name_Form_Title);
			titleView.setText(title);
			this.addView(titleView);
			titleWidth = (int) (titleView.getPaint().measureText(title));
		}
		if (contacts.length > 3 && collapsing) {
			for (int i = 0; i < 3; i++) {
				if (i == 0) {
					addContactView(contacts[i], true);
				} else {
					addContactItem(contacts[i], false, true);
				}
			}
			TextView view = new TextView(context);
			view.setSingleLine();
			setupMoreView(view, contacts.length - 3);
			this.addView(view);
		} else {
			for (int i = 0; i < contacts.length; i++) {
				if (i == 0) {
					addContactView(contacts[i], false);
				} else if (i < contacts.length - 1) {
					addContactItem(contacts[i], false, false);
				} else {
					addContactItem(contacts[i], true, false);
				}
			}
			if (expandedListener != null)
				expandedListener.onExpanded();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rowWidth = r - l;
		int offsetX = getPaddingLeft();
		int offsetY = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == View.GONE)
				continue;
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int maxWidthItem = rowWidth - titleWidth - 2;
			w = Math.min(w, maxWidthItem);
			// Starts a new row at the left padding when the child would pass the right edge.
			if (offsetX + w > rowWidth) {
				offsetX = getPaddingLeft();
				offsetY += rowHeight;
			}
			view.layout(offsetX, offsetY, offsetX + w, h + offsetY);
			// The title, which is child 0 when present, gets no 2-pixel gap, so the first contact
			// follows it directly.
			if (title != null && i == 0) {
				offsetX += w;
			} else {
				offsetX += w + 2;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int limitedWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int limitedHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		final int count = getChildCount();
		int totalWidth = getPaddingLeft();
		int totalHeight = getPaddingTop();
		rowHeight = 0;

		// An AT_MOST parent height is passed on as the children's limit; any other mode lets
		// children pick their own height.
		int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(
				limitedHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		for (int index = 0; index < count; index++) {
			View child = getChildAt(index);

			if (child.getVisibility() == View.GONE)
				continue;
			child.measure(MeasureSpec.makeMeasureSpec(limitedWidth - titleWidth, MeasureSpec.AT_MOST), heightSpec);

			int childWidth = child.getMeasuredWidth();
			int maxWidthItem = limitedWidth - titleWidth - 2;
			childWidth = Math.min(childWidth, maxWidthItem);
			int childHeight = child.getMeasuredHeight();

			rowHeight = Math.max(rowHeight, childHeight + 2);
			// Example with limitedWidth 300, zero padding and a 60-pixel title: items of 100, 120
			// and 90 pixels move totalWidth to 60, 162 and 284. The 90-pixel item would reach 374,
			// so it starts a second row and totalHeight grows by rowHeight.
			if (totalWidth + childWidth > limitedWidth) {
				totalWidth = getPaddingLeft();
				totalHeight += rowHeight;
			}
			if (title != null && index == 0) {
				totalWidth += childWidth;
			} else {
				totalWidth += childWidth + 2;
			}
		}

		// totalHeight covers only the rows before the last one, so rowHeight is added once for it.
		// UNSPECIFIED takes that content height, AT_MOST takes the smaller of it and the limit,
		// and EXACTLY keeps the limit.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
			limitedHeight = totalHeight + rowHeight;
		else if (mode == MeasureSpec.AT_MOST && totalHeight + rowHeight < limitedHeight)
			limitedHeight = totalHeight + rowHeight;

		// The reported width excludes horizontal padding, and the height adds 5 pixels below the
		// content.
		setMeasuredDimension(limitedWidth, limitedHeight + 5);
	}

	public void setExpandedListener(ClipContactView.ExpandedListener expandedListener) {
		this.expandedListener = expandedListener;
	}

	/**
	 * onExpand fires when the remaining-count text is tapped; onExpanded fires after setContacts
	 * has added every contact.
	 */
	public interface ExpandedListener {
		public abstract void onExpand();

		public abstract void onExpanded();
	}
}
