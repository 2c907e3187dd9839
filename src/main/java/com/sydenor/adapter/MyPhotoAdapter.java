/*
 * Shows a grid of MyPhotoData entries, each as an image cell from layout_main_4_item whose name
 * text is set but hidden. getView inflates a cell only when it gets no recycled one and keeps its
 * views in an itemView holder on the tag. Each call picks the image: the entry's own drawable when
 * it has one, otherwise the icon_logo placeholder.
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

import com.sydenor.dataclass.MyPhotoData;
import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<MyPhotoData> mMyPhotoDatas = null;
	private GridView mGridView = null;
	private AsyncImageLoader mAsyncImageLoader = null;

	public MyPhotoAdapter(Context mContext,
			List<MyPhotoData> mMyPhotoDatas, GridView mGridView) {
		super();
		this.mContext = mContext;
		this.mGridView = mGridView;
		this.mMyPhotoDatas = mMyPhotoDatas;
		mAsyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return this.mMyPhotoDatas.size();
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
			// Cell height is a sixth of StaticData.screenheight, so 1920 gives 320 pixels. It is
			// set only when the cell is inflated, and reused cells keep it.
			mitemView.layout_params.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, StaticData.screenheight/6));
			convertView.setTag(mitemView);
		} else {
			mitemView = (itemView) convertView.getTag();
		}
		if (!this.mMyPhotoDatas.get(position).getLoadingStatus()) {
			mitemView.image_icon
					.setImageResource(R.drawable.icon_logo);
		} else {
			mitemView.image_icon
			.setImageResource(R.drawable.icon_logo);
		}
		// This check decides the final image. A non-null drawable on the entry replaces the
		// placeholder. A null drawable falls back to icon_logo, so a recycled cell never keeps an
		// earlier photo.
		if (this.mMyPhotoDatas.get(position).getDrawable() != null) {
			mitemView.image_icon.setImageDrawable(this.mMyPhotoDatas.get(
					position).getDrawable());
		} else {
			mitemView.image_icon
					.setImageResource(R.drawable.icon_logo);
		}
		mitemView.text_name.setText(this.mMyPhotoDatas.get(position)
				.getpic_name());
		// The name is written on each call, but the view is then hidden with GONE, so it takes no
		// room in the cell.
		mitemView.text_name.setVisibility(View.GONE);
		return convertView;
	}

	private class itemView {
		ImageView image_icon = null;
		TextView text_name = null;
		LinearLayout layout_params = null;
	}

}
