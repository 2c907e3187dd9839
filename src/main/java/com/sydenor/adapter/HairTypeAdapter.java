/*
 * Fills grid cells for HairtypeData entries, each showing the same fixed image and the entry's
 * title. Views are reused through an itemView holder kept in the tag. Cell height is reapplied on
 * every bind as a sixth of StaticData.screenheight, so a change to that value reaches recycled
 * cells too.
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

import com.sydenor.Hairtype.HairtypeData;
import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class HairTypeAdapter extends BaseAdapter {
private List<HairtypeData> mHairtypeDatas=null;
private Context mContext=null;
private boolean debuge=false;
private String tag="HairTypeAdapter";
	public HairTypeAdapter(Context context,List<HairtypeData> mHairtypeDatas) {
		this.mContext=context;
		this.mHairtypeDatas=mHairtypeDatas;
	}
	@Override
	public int getCount() {
		return  mHairtypeDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemView mitemView;
		if(convertView==null){
			mitemView=new itemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_main_4_item,null);
			mitemView.image_icon=(ImageView)convertView.findViewById(R.id.image_icon);
			mitemView.text_name=(TextView)convertView.findViewById(R.id.text_name);
			mitemView.layout_params=(LinearLayout)convertView.findViewById(R.id.layout_params);
			convertView.setTag(mitemView);
		}else{
			mitemView=(itemView)convertView.getTag();
		}
		// With a 1920 px screen this gives 1920/6 = 320 px cells.
		mitemView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,StaticData.screenheight/6));
		mitemView.image_icon.setImageResource(R.drawable.video_item);
		// Guards the lookup; if the position is past the list's end, the title from the reused
		// view is left unchanged.
		if(position<mHairtypeDatas.size()){
			mitemView.text_name.setText(mHairtypeDatas.get(position).title);
		}
		return convertView;
	}
	/**
	 * Holder for the cell's icon, title and sizing container.
	 */
	private class itemView{
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}

}
