package com.sydenor.imagescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenor.camera.LoadLocalImageUtil;
import com.sydenor.facial.R;

import java.util.List;

//图片文件夹列表：封面、文件夹名、图片数
public class GroupAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ImageBean> list = null;

	/**
	 * The list is kept by reference; a null list shows no folders.
	 */
	public GroupAdapter(Context mContext, List<ImageBean> list, GridView mGridView) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_group_item, null);
			mItemView.group_image = (ImageView) convertView.findViewById(R.id.group_image);
			mItemView.group_title = (TextView) convertView.findViewById(R.id.group_title);
			mItemView.group_count = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		ImageBean mImageBean = list.get(position);
		mItemView.group_title.setText(mImageBean.getFolderName());
		// Converted to text because setText(int) would look the count up as a string resource ID.
		mItemView.group_count.setText(Integer.toString(mImageBean.getImageCounts()));
		// Rebinding retags the recycled image view, so a late cover for the previous folder is
		// dropped.
		LoadLocalImageUtil.getInstance().displayFromSDCard(mImageBean.getTopImagePath(), mItemView.group_image);
		return convertView;
	}

	private class ItemView {
		ImageView group_image;
		TextView group_title;
		TextView group_count;
	}
}
