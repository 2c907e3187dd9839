/*
 * Lists DeviceInfor entries, showing each device's mac as its label and a status icon picked from
 * getstatus(). A device whose mac equals StaticData.closeip is forced to icon_device_1 whatever
 * its status. Views are reused through an itemView holder stored in the tag. Row height is
 * reapplied on every bind from StaticData.screenheight.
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

import com.sydenor.facial.R;
import com.sydenor.staticdata.DeviceInfor;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {
private List<DeviceInfor> mDeviceInfors=null;
private Context mContext=null;
	public DeviceInfoAdapter(Context mContext,List<DeviceInfor> mDeviceInfors) {
		this.mDeviceInfors=mDeviceInfors;
		this.mContext=mContext;
	}

	@Override
	public int getCount() {
		return mDeviceInfors.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		itemView mView;
		if(view==null){
			mView=new itemView();
			view=LayoutInflater.from(mContext).inflate(R.layout.layout_item3_device, null);
			mView.text_name=(TextView)view.findViewById(R.id.text_name);
			mView.image_icon=(ImageView)view.findViewById(R.id.image_icon);
			mView.layout_params=(LinearLayout)view.findViewById(R.id.layout_params);
			view.setTag(mView);
		}else{
			mView=(itemView)view.getTag();
		}
		// Only statuses 0 to 3 set an icon; any other value leaves whatever image the reused view
		// already had.
		switch (mDeviceInfors.get(position).getstatus()){
		case 0:
			mView.image_icon.setImageResource(R.drawable.icon_device_3);
			break;
		case 1:
			mView.image_icon.setImageResource(R.drawable.icon_device_1);
			break;
		case 2:
			mView.image_icon.setImageResource(R.drawable.icon_device_2);
			break;
		case 3:
			mView.image_icon.setImageResource(R.drawable.icon_device_4);
			break;
		}
		// Checked after the switch so this override wins; getmac() must be non-null here, since
		// equals is called on it.
		if(mDeviceInfors.get(position).getmac().equals(StaticData.closeip)){
			mView.image_icon.setImageResource(R.drawable.icon_device_1);
		}
		// Reapplied every bind; a 1920 px screen gives 1920/5 = 384 px rows.
		mView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,StaticData.screenheight/5));
		mView.text_name.setText(mDeviceInfors.get(position).getmac());
		return view;
	}
	private class itemView{
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}
}
