/*
 * Feeds a list of LocalPhoto items to an adapter view, with one row per photo showing its stored
 * bitmap and name. getView recycles rows by keeping their child views in an ItemView holder stored
 * as the row's tag, so findViewById runs only when a row is first inflated.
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

public class LocalPhotoAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<LocalPhoto> mLocalPhotos = null;

	public LocalPhotoAdapter(Context mContext, List<LocalPhoto> mData) {
		this.mContext = mContext;
		this.mLocalPhotos = mData;
	}

	@Override
	public int getCount() {
		return mLocalPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the LocalPhoto at that index.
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
					R.layout.layout_loca_file_item, null);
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
		LocalPhoto mLocalPhoto = mLocalPhotos.get(position);
		// Each row container fills the parent's width and takes a tenth of the screen height,
		// rounded down by integer division; for example, a 1920 px tall screen gives 192 px.
		mItemView.layout_params
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, screenheight / 10));
		// Only a bitmap already stored on the photo is shown, because nothing is decoded here.
		mItemView.image_icon.setImageBitmap(mLocalPhoto.getBitmap());
		mItemView.text_name.setText(mLocalPhoto.getname());
		return convertView;
	}

	private class ItemView {
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}
}
