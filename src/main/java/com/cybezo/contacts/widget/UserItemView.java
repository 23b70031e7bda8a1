/*
 * Shows one contact's name with an optional right arrow. The user_item layout is inflated into
 * this view on construction, so bind can later update the name and arrow views.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.model.Contact;
import com.cybezo.zsyp.R;

public class UserItemView extends LinearLayout {
	private Contact contact;
	private TextView nameView;
	private ImageView arrowView;

	public UserItemView(Context context, Contact contact) {
		super(context);
		this.contact = contact;
		initViews(context);
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.user_item, this);
		nameView = (TextView) view.findViewById(R.id.contact_name);
		arrowView = (ImageView) view.findViewById(R.id.array_right);
		this.setBackgroundResource(R.drawable.bt_nobgd);
	}

	/**
	 * The text comes from c, not from the contact given to the constructor. With isLast set, the
	 * arrow is hidden, right padding is dropped, the name turns black and a comma is appended
	 * unless noComma. Otherwise the arrow shows, padding applies and noComma has no effect.
	 */
	public void bind(Contact c, boolean isLast, boolean noComma) {
		arrowView.setVisibility(isLast ? View.GONE : View.VISIBLE);
		String comma = isLast && !noComma ? getResources().getString(R.string.comma) : "";
		nameView.setText(c.getName() + comma);
		nameView.setVisibility(View.VISIBLE);
		int rightPadding = isLast ? 0 : getResources().getDimensionPixelOffset(R.dimen.user_item_right_padding);
		nameView.setPadding(0, 0, rightPadding, 0);
		int colorId = isLast ? R.color.black : R.color.dialog_title_bg;
		nameView.setTextColor(getResources().getColor(colorId));
	}

}
