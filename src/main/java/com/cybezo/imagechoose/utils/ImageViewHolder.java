/*
 * Item holder that ties an inflated row view to itself through the view's tag, so a recycled view
 * brings back its holder. findView caches child lookups by id in a SparseArray, and loadImage
 * passes a file path to ImageLoaderHelper.
 */
package com.cybezo.imagechoose.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;

public class ImageViewHolder {
	/**
	 * 用于存放item中的控件
	 */
	private final SparseArray<View> views;
	/*
	 * 获取View的位置
	 */
	private int position;
	/*
	 * 用于存放item的View
	 */
	private View convertView;
	private Context context;

	private ImageViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.position = position;
		this.context = context;
		views = new SparseArray<View>();
		// Inflated with attachToRoot false, so the parent only supplies layout params and the
		// adapter returns the view itself.
		this.convertView = LayoutInflater.from(context).inflate(layoutId,
				parent, false);
		convertView.setTag(this);
	}

	public static ImageViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ImageViewHolder holder = null;
		if (convertView == null) {
			holder = new ImageViewHolder(context, parent, layoutId, position);
		} else {
			// Any convertView passed here must come from an earlier obtain, because its tag is
			// cast to this type; only the position is refreshed.
			holder = (ImageViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * 通过viewId获取对应的View控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		// A missing id caches null, so it is searched again on the next call.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ImageViewHolder setText(int viewId, String text) {
		TextView textView = findView(viewId);
		textView.setText(text);
		return this;
	}

	/**
	 * 加载图片:路径
	 */
	public ImageViewHolder loadImage(int viewId, String uri) {
		ImageView imageView = findView(viewId);

		// The same default size is requested for both dimensions, whatever the view's actual size.
		ImageLoaderHelper.getInstance(context).displayLocalFile(imageView, uri, ImageLoaderHelper.defaultImageSize, ImageLoaderHelper.defaultImageSize);
		return this;
	}
}
