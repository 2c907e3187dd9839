/*
 * Fills a share grid from ShareItem entries, each cell showing the item's name and an image loaded
 * from its drawable resource id. getView reuses cells through an itemView holder kept in the view
 * tag and sets the height, text and image on every call.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.staticdata.ShareItem;
import com.sydenor.staticdata.StaticData;

import java.util.List;

/**
 * 分享列表适配器
 */
public class ShareGridAdapter extends BaseAdapter {
	private List<ShareItem> mShareItems = null;
	private Context mContext = null;
	
	
	/**
	 * The list is held by reference, so later changes by the caller appear the next time cells are
	 * drawn.
	 */
	public ShareGridAdapter(Context mContext, List<ShareItem> mShareItems) {
		super();
		this.mContext = mContext;
		this.mShareItems = mShareItems;
	}
	

	public int getCount() {
		return this.mShareItems.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		itemView mView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_share_item, null);
			mView = new itemView();
			mView.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			mView.image_icon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			mView.layout_params = (LinearLayout) convertView
					.findViewById(R.id.layout_params);
			convertView.setTag(mView);
		} else {
			mView = (itemView) convertView.getTag();
		}
		// Height is a fifth of StaticData.screenheight by integer division, so 1920 gives 384
		// pixels. It is reapplied on each call.
		mView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, StaticData.screenheight / 5));
		ShareItem mShareItem = this.mShareItems.get(position);
		mView.text_name.setText(mShareItem.getname());
		// getdrawableid must return a valid drawable resource id, since it is passed straight to
		// setImageResource.
		mView.image_icon.setImageResource(mShareItem.getdrawableid());
		return convertView;
	}

	private class itemView {
		TextView text_name = null;
		ImageView image_icon = null;
		LinearLayout layout_params = null;
	}

}
