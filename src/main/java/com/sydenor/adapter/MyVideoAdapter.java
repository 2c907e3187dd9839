/*
 * Shows a grid of MyVideoData entries using the same layout_main_4_item cell as the photo grids.
 * Every cell gets the fixed icon_device image and its entry's name. getView reuses cells through
 * an itemView holder kept in the view tag and sets the height, image and text on every call.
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

import com.sydenor.dataclass.MyVideoData;
import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class MyVideoAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<MyVideoData> mMyVideoDatas = null;
	private GridView mGridView = null;
	private AsyncImageLoader mAsyncImageLoader = null;

	public MyVideoAdapter(Context mContext,
			List<MyVideoData> mMyVideoDatas, GridView mGridView) {
		super();
		this.mContext = mContext;
		this.mGridView = mGridView;
		this.mMyVideoDatas = mMyVideoDatas;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return this.mMyVideoDatas.size();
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
			convertView.setTag(mitemView);
		} else {
			mitemView = (itemView) convertView.getTag();
		}
		// Height is set on every call, not only when the cell is inflated. It is a sixth of
		// StaticData.screenheight, so 1920 gives 320 pixels.
		mitemView.layout_params.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, StaticData.screenheight/6));
		// Every cell gets the same icon whatever its entry, so only the name text tells entries
		// apart.
		mitemView.image_icon
				.setImageResource(R.drawable.icon_device);
		// The name's visibility is never changed here, so it stays as the layout declares it,
		// unlike the photo adapters, which hide it.
		mitemView.text_name.setText(this.mMyVideoDatas.get(position)
				.getpic_name());
		return convertView;
	}

	private class itemView {
		ImageView image_icon = null;
		TextView text_name = null;
		LinearLayout layout_params = null;
	}

}
