/*
 * Shows a short message in a custom toast near the bottom of the screen, with an optional icon.
 * One static Toast is created from the application context on first use and reused afterwards. Its
 * custom view keeps a ContentHolder in its tag, so later calls only update the text and the icon.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * 简单的消息提示控件
 */

public class MessageToast {

	private static Toast toast;

	public static View createToastView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.mb__messagebar, null);
	}

	public static void showMessage(Context context, CharSequence message) {
		showMessageWithIcon(context, message, -1);
	}

	public static void showMessageWithIcon(Context context, CharSequence message, int resId) {
		// Null or empty messages are ignored, before any toast is created.
		if (TextUtils.isEmpty(message)) return;

		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		ContentHolder holder = null;
		// Builds the custom view only when the toast has none or lacks a ContentHolder tag, as
		// with the default view from makeText.
		if (toast.getView() == null || toast.getView().getTag() == null
				|| !(toast.getView().getTag() instanceof ContentHolder)) {
			View v = createToastView(context.getApplicationContext());
			toast.setView(v);
			holder = new ContentHolder(v);
			v.setTag(holder);
		} else {
			holder = (ContentHolder) toast.getView().getTag();
		}
		holder.setContent(message, resId);
		toast.setGravity(Gravity.BOTTOM, 0, SystemHelper.dpToPx(context, 60.0F));
		// Messages over 15 characters use LENGTH_LONG. A 16-character message stays on screen
		// longer, while a 15-character one uses LENGTH_SHORT.
		int length = message.length() > 15 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		toast.setDuration(length);
		toast.show();
	}

	private static class ContentHolder {

		TextView textView;
		ImageView iconView;
		View view;

		public ContentHolder(View view) {
			this.view = view;
			textView = (TextView) view.findViewById(R.id.mbMessage);
			iconView = (ImageView) view.findViewById(R.id.mbIcon);
		}

		public void setContent(CharSequence message, int resId) {
			textView.setText(message);
			// Only positive ids show an icon. showMessage passes -1, which hides it.
			if (resId > 0) {
				iconView.setImageResource(resId);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}

	}

}
