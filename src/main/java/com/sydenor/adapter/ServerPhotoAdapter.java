/*
 * Shows a grid of ServerPhotoData entries as image cells built from layout_main_4_item, with each
 * entry's name set but hidden. getView inflates a cell only when it gets no recycled one and keeps
 * its views in an itemView holder on the tag. Each call chooses the image from the entry: its own
 * drawable when present, otherwise icon_device.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sydenor.dataclass.ServerPhotoData;
import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;
import com.sydenor.photos.AsyncImageLoading;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class ServerPhotoAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ServerPhotoData> mServerPhotoDatas = null;
	private GridView mGridView = null;
	private AsyncImageLoading mAsyncImageLoading = null;
	private AsyncImageLoader mAsyncImageLoader = null;

	public ServerPhotoAdapter(Context mContext,
			List<ServerPhotoData> mServerPhotoDatas, GridView mGridView) {
		super();
		this.mContext = mContext;
		this.mGridView = mGridView;
		this.mServerPhotoDatas = mServerPhotoDatas;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return this.mServerPhotoDatas.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		itemView mitemView = null;
		if (convertView == null) {
			mitemView = new itemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_main_4_item, null);
			mitemView.image_icon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			mitemView.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			mitemView.layout_params = (LinearLayout) convertView
					.findViewById(R.id.layout_params);
			// Height is a sixth of StaticData.screenheight, so 1920 gives 320 pixels. It is
			// applied only at inflation, because reused cells keep it.
			mitemView.layout_params.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, StaticData.screenheight/6));
			convertView.setTag(mitemView);
		} else {
			mitemView = (itemView) convertView.getTag();
		}
		// An entry whose loading status is true first gets icon_logo. The drawable check below
		// then sets the image in both of its branches, so that check decides what is shown.
		if (this.mServerPhotoDatas.get(position).getLoadingStatus()) {
			mitemView.image_icon.setImageResource(R.drawable.icon_logo);
		} 
		// A null drawable falls back to icon_device, so a recycled cell never shows the photo of
		// the entry it held before.
		if (this.mServerPhotoDatas.get(position).getDrawable() != null) {
			mitemView.image_icon.setImageDrawable(this.mServerPhotoDatas.get(
					position).getDrawable());
		} else {
			mitemView.image_icon.setImageResource(R.drawable.icon_device);
		}
		mitemView.text_name.setText(this.mServerPhotoDatas.get(position)
				.getpic_name());
		// The name is set and then hidden with GONE, so it takes no room in the cell.
		mitemView.text_name.setVisibility(View.GONE);
		return convertView;
	}

	private class itemView {
		ImageView image_icon = null;
		TextView text_name = null;
		LinearLayout layout_params = null;
	}

}
