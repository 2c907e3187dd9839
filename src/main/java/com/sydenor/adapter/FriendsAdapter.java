/*
 * Shows friend rows with an avatar, a display name, the mac and a live-status icon. Tapping the
 * avatar broadcasts action_friends_time_axle carrying the friend's mac and name. Tapping the
 * status icon starts com.sydenor.testmyself.MainActivity with the friend's jp_cid, but only when
 * that activity's isshow flag is false and live_status is "3"; any other status shows a toast.
 * Listeners are reattached on every bind, so a recycled row always acts on the friend it currently
 * shows.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.classdata.FriendsData;
import com.sydenor.facial.R;
import com.sydenor.mview.RoundImageView;
import com.sydenor.staticdata.StaticData;
import com.sydenor.testmyself.MainActivity;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {
private Context mContext=null;
private List<FriendsData> mFriendsDatas=null;
/**
 * Shared across all rows and replaced with a new Intent on each avatar tap.
 */
private Intent mIntent=null;
	public FriendsAdapter(Context mContext,List<FriendsData> mFriendsDatas) {
		this.mContext=mContext;
		this.mFriendsDatas=mFriendsDatas;
	}

	@Override
	public int getCount() {
		return mFriendsDatas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_main_2_item, null);
			mHolder=new ViewHolder();
			mHolder.layout_params=(LinearLayout)convertView.findViewById(R.id.layout_params);
			mHolder.text_name=(TextView)convertView.findViewById(R.id.text_friend_name);
			mHolder.image_icon=(ImageView)convertView.findViewById(R.id.image_icon);
			mHolder.image_avatar=(RoundImageView)convertView.findViewById(R.id.image_icon_top);
			mHolder.text_mac=(TextView)convertView.findViewById(R.id.text_friend_mac);
			// For a 1920 px screen: 1920*9/10 = 1728, minus 20 is 1708, then 1708/8 = 213 px per
			// row; fixed at inflation.
			int h=(StaticData.screenheight*9/10)-20;
			h=h/8;
			mHolder.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		// Declared final so the click listeners below can capture this row's data.
		final FriendsData mFriendsData=mFriendsDatas.get(position);
		mHolder.image_avatar.setImageDrawable(mFriendsData.getIcon());
		// A null name or the literal "0" is shown as the tourists string instead.
		if(mFriendsData.getname()!=null && !mFriendsData.getname().equals("0")){
			mHolder.text_name.setText(mFriendsData.getname());
		}else{
			mHolder.text_name.setText(mContext.getResources().getString(R.string.tourists));
		}
		mHolder.text_mac.setText(mFriendsData.getmac());
		try {
			// A non-numeric or null status throws inside Integer.valueOf and is caught, leaving
			// the icon as the reused view had it; values outside 0 to 3 do the same.
			int liveStatus=Integer.valueOf(mFriendsData.getlive_status());
			switch (liveStatus) {
			case 0:
				mHolder.image_icon.setImageResource(R.drawable.friend_status_0);
				break;
			case 1:
				mHolder.image_icon.setImageResource(R.drawable.friend_status_1);
				break;
			case 2:
				mHolder.image_icon.setImageResource(R.drawable.friend_status_12);
				break;
			case 3:
				mHolder.image_icon.setImageResource(R.drawable.friend_status_2);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces any listener from the view's previous row, so the broadcast carries the current
		// friend's mac and name.
		mHolder.image_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent=new Intent();
				mIntent.setAction("action_friends_time_axle");
				mIntent.putExtra("mac", mFriendsData.getmac());
				mIntent.putExtra("name", mFriendsData.getname());
				mContext.sendBroadcast(mIntent);
			}
		});
		mHolder.image_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isshow is true, taps on the status icon do nothing.
				if(!MainActivity.isshow){
					// Compared as the string "3", matching case 3 of the numeric switch above.
					if(mFriendsData.getlive_status().equals("3")){
						Intent liveIntent=new Intent(mContext,MainActivity.class);
						liveIntent.putExtra("cid", mFriendsData.getjp_cid());
						mContext.startActivity(liveIntent);
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.friend_live_not_play), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}
	private class ViewHolder{
		LinearLayout layout_params;
		TextView text_name;
		TextView text_mac;
		ImageView image_icon;
		RoundImageView image_avatar=null;
	}
}
