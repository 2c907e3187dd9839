/*
 * Shows timeline entries from a list of TimeAxle objects, each row giving the entry's creation
 * time and up to three of its drawables. getView inflates layout_main_1_item only when it gets no
 * recycled row and keeps the row's views in a ViewHolder stored as the tag. On each call it
 * rewrites the date, the visibility of text_line_first and all three images, so nothing from an
 * earlier entry remains.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;
import com.sydenor.timeaxle.TimeAxle;

import java.util.List;

/**
 * 时间轴适配器
 */
public class TimelineAdapter extends BaseAdapter {
	/**
	 * Set from the context the first time a row is inflated, then reused for later rows.
	 */
	private LayoutInflater inflater;
	private Context context;
	private List<TimeAxle> mTimeAxles;

	/**
	 * 实例化
	 *
	 * @param mTimeAxles 数据
	 * @param context    上下文
	 */
	public TimelineAdapter( Context context, List<TimeAxle> mTimeAxles) {
		super();
		this.context = context;
		this.mTimeAxles = mTimeAxles;
	}

	@Override
	public int getCount() {
		return this.mTimeAxles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_main_1_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text_date = (TextView) convertView
					.findViewById(R.id.text_date);
			viewHolder.layout_params = (LinearLayout) convertView
					.findViewById(R.id.layout_params);
			viewHolder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);
			viewHolder.image_2 = (ImageView) convertView.findViewById(R.id.image_2);
			viewHolder.image_3 = (ImageView) convertView.findViewById(R.id.image_3);
			viewHolder.text_line_first = (TextView) convertView.findViewById(R.id.text_line_first);
			// Row height is screenheight*5.7/30 minus 6, computed in double and truncated by the
			// cast: 1920 gives 364.8 - 6 = 358.8, so 358 pixels. It is set only at inflation.
			viewHolder.layout_params.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int)(StaticData.screenheight*5.7/30-6)));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String createTime = this.mTimeAxles.get(position).getcreate_time();
		viewHolder.text_date.setText(createTime);
		//判定是否是第一条，是则不显示，否则显示
		if(position==0){
			// INVISIBLE rather than GONE keeps the view's space, so the first row lines up with
			// the rows below it. The else branch is needed because a recycled row may come from
			// position 0.
			viewHolder.text_line_first.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.text_line_first.setVisibility(View.VISIBLE);
		}
		// Only the first three drawables are shown. With fewer than three, the unfilled image
		// views are cleared, so a recycled row shows no images from an earlier entry.
		List<Drawable> mDrawables = mTimeAxles.get(position).getDrawables();
		// getDrawables must return a non-null list, because size is called on it directly.
		if(mDrawables.size()>0){
			viewHolder.image_1.setImageDrawable(mDrawables.get(0));
		}else{
			viewHolder.image_1.setImageDrawable(null);
		}
		if(mDrawables.size()>1){
			viewHolder.image_2.setImageDrawable(mDrawables.get(1));
		}else{
			viewHolder.image_2.setImageDrawable(null);
		}
		if(mDrawables.size()>2){
			viewHolder.image_3.setImageDrawable(mDrawables.get(2));
		}else{
			viewHolder.image_3.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView text_date;
		public LinearLayout layout_params;
		public ImageView image_1,image_2,image_3;
		public TextView text_line_first;
	}

}
