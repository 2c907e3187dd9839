/*
 * Binds a list of FileData entries to list rows, reusing each row's child views through a holder
 * kept in the row's tag. Positions 0 and 1 always show fixed camera and video icons. Every later
 * position shows either a folder (thumbnail, name, item count) or a single file (thumbnail,
 * selection mark, and a duration strip for videos). Video thumbnails go through one shared
 * MyVideoThumbLoader and images through the LoadLocalImageUtil singleton. Row height is worked out
 * from the screen height read once in the constructor.
 */
package com.sydenor.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.imagescan.MyImageView;

import java.util.List;

public class FolderAndFileAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is kept by reference, so getCount and getView always read its current
	 * contents.
	 */
	private List<FileData> mFileDatas = null;
	private Context mContext = null;
	/**
	 * Screen height in pixels, read once here and used only to size new rows.
	 */
	private int heightPixels = 0;
	MyVideoThumbLoader myVideoThumbLoader = null;
	
	public FolderAndFileAdapter(Context mContext, List<FileData> mFileDatas) {
		this.mContext = mContext;
		this.mFileDatas = mFileDatas;
		heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		
		myVideoThumbLoader = new MyVideoThumbLoader();
	}
	@Override
	public int getCount() {
		return mFileDatas.size();
	}
	/**
	 * The same holder field is reassigned on every getView call, so it is only meaningful within a
	 * single call.
	 */
	ItemView mItemView = null;
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the FileData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		FileData mFileData = mFileDatas.get(position);
		
		// Rows are inflated and their child views looked up only when there is no recycled view to
		// reuse.
		if(convertView==null){
			
			mItemView = new ItemView();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_folderorfile, null);
			
			mItemView.layout_params = (RelativeLayout)convertView.findViewById(R.id.layout_params);
			mItemView.image_bit = (ImageView)convertView.findViewById(R.id.image_bit);
			mItemView.image_context = (ImageView)convertView.findViewById(R.id.image_context);
			mItemView.linear_video = (LinearLayout)convertView.findViewById(R.id.linear_video);
			mItemView.layout_folder = (RelativeLayout)convertView.findViewById(R.id.layout_folder);
			mItemView.layout_fileandfixed = (RelativeLayout)convertView.findViewById(R.id.layout_fileandfixed);
			mItemView.text_size = (TextView)convertView.findViewById(R.id.text_size);
			mItemView.group_image = (MyImageView)convertView.findViewById(R.id.group_image);
			mItemView.group_count = (TextView)convertView.findViewById(R.id.group_count);
			mItemView.group_title = (TextView)convertView.findViewById(R.id.group_title);
			
			//按屏幕高度计算每一项的高度
			int h = (int) (heightPixels * 10.7 / 12.0);
			// Example: heightPixels 1920 gives h = (int)(1920 * 10.7 / 12) = 1712, and height_item
			// = 1712 / 4 - 20 = 408 pixels.
			int height_item = (h) / 4 - 20;
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_item);
			mItemView.layout_params.setLayoutParams(mLayoutParams);
			convertView.setTag(mItemView);
		}
		else{
			mItemView = (ItemView)convertView.getTag();
		}
		
		//显示项目是否是文件夹
		mItemView.layout_fileandfixed.setVisibility(View.VISIBLE);
		mItemView.layout_folder.setVisibility(View.GONE);
		
		//是否为和图片，视频无关的控件
		if(position == 0){
			mItemView.image_context.setImageResource(R.drawable.camera);
			mItemView.image_bit.setVisibility(View.GONE);
			mItemView.linear_video.setVisibility(View.GONE);
		}
		else if(position == 1){
			mItemView.image_context.setImageResource(R.drawable.icon_video_m);
			mItemView.image_bit.setVisibility(View.GONE);
			mItemView.linear_video.setVisibility(View.GONE);
		}
		else{
			//文件夹
			if(mFileData.isfolder){
				mItemView.layout_fileandfixed.setVisibility(View.GONE);
				mItemView.layout_folder.setVisibility(View.VISIBLE);
				
				if(mFileData.isvideo){
					// The path is stored in the view's tag before the asynchronous thumbnail
					// request is made for that view.
					mItemView.group_image.setTag(mFileData.filepath);
					myVideoThumbLoader.showThumbByAsynctack(mFileData.filepath,  mItemView.group_image);
				}
				else{
					LoadLocalImageUtil.getInstance().displayFromSDCard(mFileData.filepath, mItemView.group_image);
				}
				
				mItemView.group_title.setText(mFileData.parentName);
				// Concatenating with "" passes text, because TextView.setText(int) would treat the
				// number as a resource id.
				mItemView.group_count.setText(mFileData.count+"");
			}
			else{
				//主题列表中的文件
				mItemView.image_bit.setVisibility(View.VISIBLE);
				
				//视频
				if(mFileData.isvideo){
					mItemView.image_context.setTag(mFileData.filepath);
					myVideoThumbLoader.showThumbByAsynctack(mFileData.filepath,  mItemView.image_context);
					
					mItemView.linear_video.setVisibility(View.VISIBLE);
					// A null or empty duration falls back to "00:00:00".
					if(mFileData!=null && mFileData.getTime()!=null && !mFileData.getTime().equals(""))
						mItemView.text_size.setText(mFileData.getTime());
					else mItemView.text_size.setText("00:00:00");
				}
				//文件
				else{
					LoadLocalImageUtil.getInstance().displayFromSDCard(mFileData.filepath, mItemView.image_context);
					mItemView.linear_video.setVisibility(View.GONE);
				}
			}
		}
		
		//设置是否被选中
		if(mFileData.isselected) mItemView.image_bit.setImageResource(R.drawable.chose_full);
		else mItemView.image_bit.setImageResource(R.drawable.chose_empty);
		
		return convertView;
	}
	
	/**
	 * Caches the views found in one inflated row so that recycled rows skip findViewById.
	 */
	private class ItemView{
		//布局参数
		RelativeLayout layout_params;
		//文件控件
		ImageView image_bit;
		LinearLayout linear_video;
		ImageView image_context;
		TextView text_size;
		//文件夹控件
		RelativeLayout layout_folder = null;
		RelativeLayout layout_fileandfixed = null;
		MyImageView group_image;
		TextView group_count;
		TextView group_title;
		
	}
}
