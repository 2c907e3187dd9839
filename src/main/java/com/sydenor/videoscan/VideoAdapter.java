package com.sydenor.videoscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenor.camera.MyVideoThumbLoader;
import com.sydenor.facial.R;

import java.util.List;

//本地视频列表：缩略图和标题，顺序与列表一致
public class VideoAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<VideoInfo> mVideoInfos = null;
	private MyVideoThumbLoader mVideoThumbLoader = new MyVideoThumbLoader();

	public VideoAdapter(Context mContext, List<VideoInfo> mVideoInfos, GridView mGridView) {
		this.mContext = mContext;
		this.mVideoInfos = mVideoInfos;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView need a non-null list.
		return mVideoInfos == null ? 0 : mVideoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView mItemView = null;
		// Rows are reused, and the holder kept in the tag saves the findViewById calls.
		if (convertView == null) {
			mItemView = new ItemView();
			// Inflated without a parent, so the grid supplies the layout params when it adds the
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_local_video, null);
			mItemView.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
			mItemView.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		// position must be inside the list, and the list must not shrink between getCount and this
		// call.
		VideoInfo mInfo = mVideoInfos.get(position);
		if (mInfo.mBitmap != null) {
			mItemView.image_icon.setTag(null);
			mItemView.image_icon.setImageBitmap(mInfo.mBitmap);
		} else {
			//VideoScan不生成缩略图，异步加载
			mVideoThumbLoader.showThumbByAsynctack(mInfo.filePath, mItemView.image_icon);
		}
		// The title is set on every call because a reused row still shows the previous item's
		// text.
		mItemView.text_name.setText(mInfo.title);
		return convertView;
	}

	private class ItemView {
		ImageView image_icon;
		TextView text_name;
	}
}
