/*
 * Builds the grid cells for a list of FileData items: each cell shows a thumbnail, a selection
 * mark and, for videos, a duration label. Row views are reused through a holder kept in each
 * view's tag, so a cell is inflated and sized only when the grid supplies no recycled view. A
 * cell's image is first set from the item's cached bitmap or a placeholder, then handed to an
 * asynchronous loader chosen by whether the item is a video.
 */
package com.sydenor.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;

import java.util.List;

public class FileAdapter extends BaseAdapter {

	private List<FileData> mFileDatas = null;
	private Context mContext = null;

	private int heightPixels = 0;

	private Point mPoint = new Point(0, 0);
	private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();

	private GridView mGridView;
	
	MyVideoThumbLoader myVideoThumbLoader = null;

	public FileAdapter(Context mContext, List<FileData> mFileDatas,
			GridView mGridView) {
		this.mContext = mContext;
		this.mFileDatas = mFileDatas;
		this.mGridView = mGridView;
		// Screen height in pixels, read once here and used to size every newly inflated cell.
		heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		
		myVideoThumbLoader = new MyVideoThumbLoader();
	}

	@Override
	public int getCount() {
		return this.mFileDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the cell being bound; it is reassigned on every getView call, while each cell
	 * keeps its own holder in its tag.
	 */
	ItemView mItemView = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileData mFileData = mFileDatas.get(position);
		if (convertView == null) {
			mItemView = new ItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_cameraphoto, null);
			mItemView.layout_params = (RelativeLayout) convertView
					.findViewById(R.id.layout_params);
			mItemView.image_bit = (ImageView) convertView
					.findViewById(R.id.image_bit);
			mItemView.image_context = (ImageView) convertView
					.findViewById(R.id.image_context);
			mItemView.linear_video = (LinearLayout) convertView.findViewById(R.id.linear_video);
			mItemView.text_size = (TextView) convertView.findViewById(R.id.text_size);

			// Cell height example: with heightPixels 1920, 1920 * 10.7 / 12 gives 1712, and 1712 /
			// 4 - 20 gives 408 pixels.
			int height = (int) (heightPixels * 10.7 / 12);
			height = height / 4 - 20;

			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			mItemView.layout_params.setLayoutParams(mLayoutParams);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}

		// A recycled cell gets the cached bitmap or the placeholder here, so it does not keep the
		// previous item's image while loading starts.
		if (mFileData.mBitmap != null) {
			mItemView.image_context.setImageBitmap(mFileData.mBitmap);
		} else {
			mItemView.image_context
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		mItemView.image_bit.setVisibility(View.VISIBLE);
		if (mFileData.isvideo) {
			mItemView.linear_video.setVisibility(View.VISIBLE);
			// getTime returns an empty string when duration is not a number, and that case falls
			// through to the 00:00:00 label.
			if (mFileData != null && mFileData.getTime() != null
					&& !mFileData.getTime().equals("")) {
				mItemView.text_size.setText(mFileData.getTime());
			} else {
				mItemView.text_size.setText("00:00:00");
			}
			
			// The image view is tagged with the file path before it is passed, with the same path,
			// to the video thumbnail loader.
			mItemView.image_context.setTag(mFileData.filepath);
			// load the video thumbnail from the SD card asynchronously
			myVideoThumbLoader.showThumbByAsynctack(mFileData.filepath, mItemView.image_context);
		} else {
			LoadLocalImageUtil.getInstance().displayFromSDCard(mFileData.filepath, mItemView.image_context);
			
			mItemView.linear_video.setVisibility(View.GONE);
		}
		// A cached bitmap is set again after the loader calls, so it is what the cell shows when
		// getView returns.
		if(mFileData.mBitmap!=null){
			mItemView.image_context.setImageBitmap(mFileData.mBitmap);
		}
		
		// The selection mark always shows, switching between its full and empty drawables by the
		// item's isselected flag.
		if (mFileData.isselected) {
			mItemView.image_bit.setImageResource(R.drawable.chose_full);
		} else {
			mItemView.image_bit.setImageResource(R.drawable.chose_empty);
		}
		return convertView;
	}

	private class ItemView {
		RelativeLayout layout_params;
		ImageView image_context;
		ImageView image_bit;
		LinearLayout linear_video;
		TextView text_size;
	}
}
