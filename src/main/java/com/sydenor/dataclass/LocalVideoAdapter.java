/*
 * Binds a list of LocalVideo items to an adapter view, with each row showing the video's stored
 * thumbnail and name from the local video row layout. A row is inflated only when convertView is
 * null. Its child views are kept in an ItemView holder set as the view's tag, so later calls just
 * read that tag back.
 */
package com.sydenor.dataclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.facial.R;

import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The list is held by reference, so changes need notifyDataSetChanged.
	 */
	private List<LocalVideo> mLocalVideos = null;

	public LocalVideoAdapter(Context mContext, List<LocalVideo> mData) {
		this.mContext = mContext;
		this.mLocalVideos = mData;
	}

	@Override
	public int getCount() {
		return mLocalVideos.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the boxed position, not the LocalVideo, so anyone needing the item must index
		// the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView mItemView = null;
		if (convertView == null) {
			mItemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_local_video, null);
			mItemView.image_icon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			mItemView.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			mItemView.layout_params = (LinearLayout) convertView
					.findViewById(R.id.layout_params);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenheight = mContext.getResources().getDisplayMetrics().heightPixels;
		LocalVideo mLocalVideo = mLocalVideos.get(position);
		// Row height is screenheight / 10 using integer division, so a 2340 px screen gives 234
		// px, and the width matches the parent.
		mItemView.layout_params
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, screenheight / 10));
		// Shows whatever bitmap was stored on the video beforehand, because this call does not
		// create thumbnails.
		mItemView.image_icon.setImageBitmap(mLocalVideo.getBitmap());
		mItemView.text_name.setText(mLocalVideo.getname());
		return convertView;
	}

	private class ItemView {
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}
}
