package com.sydenor.imagescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydenor.camera.LoadLocalImageUtil;
import com.sydenor.facial.R;

import java.util.List;

//一个文件夹内的图片列表
public class ChildAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<String> list = null;

	/**
	 * The list is kept by reference, not copied, so later changes show after notifyDataSetChanged;
	 * a null list shows no items.
	 */
	public ChildAdapter(Context mContext, List<String> list, GridView mGridView) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_child_item, null);
			mItemView.child_image = (ImageView) convertView.findViewById(R.id.child_image);
			mItemView.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			//点击图片即选中上传，不做多选
			mItemView.child_checkbox.setVisibility(View.GONE);
			convertView.setTag(mItemView);
		} else {
			mItemView = (ItemView) convertView.getTag();
		}
		// Runs on every bind, recycled views too, so the tag moves to this path and a late load
		// for the old row is not shown.
		LoadLocalImageUtil.getInstance().displayFromSDCard(list.get(position), mItemView.child_image);
		return convertView;
	}

	private class ItemView {
		ImageView child_image;
		CheckBox child_checkbox;
	}
}
