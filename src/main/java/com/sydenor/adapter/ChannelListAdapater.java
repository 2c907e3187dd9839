/*
 * Builds channel rows that each show a title, an intro and an icon chosen by matching the title
 * against five channel names. Those names are resolved from string resources once in the
 * constructor, so each bind only compares strings. A title that matches none of them gets a sixth,
 * generic icon. Row views are inflated once with a fixed height and then rebound through an
 * itemView holder kept in the tag.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.dataclass.ChannelListData;
import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class ChannelListAdapater extends BaseAdapter {
private List<ChannelListData> mChannelDatas=null;
private Context mContext=null;
private boolean debuge=false;
private String tag="ServerVideoAdapter";
private Resources mResources=null; 
/**
 * Cached localized channel names; matching works only when ChannelListData titles use exactly
 * these resource strings, since comparison is by exact, case-sensitive equals.
 */
private String name_jijia,name_aisi,name_kenzhou,name_tuoke,name_guoji;
	public ChannelListAdapater(Context mContext,List<ChannelListData> mChannelDatas) {
		this.mContext=mContext;
		this.mChannelDatas=mChannelDatas;
		mResources=mContext.getResources();
		name_jijia=mResources.getString(R.string.channel_name_jijia);
		name_aisi=mResources.getString(R.string.channel_name_aisi);
		name_kenzhou=mResources.getString(R.string.channel_name_kenzhou);
		name_tuoke=mResources.getString(R.string.channel_name_tuoke);
		name_guoji=mResources.getString(R.string.channel_name_guoji);
	}

	@Override
	public int getCount() {
		
		return mChannelDatas.size();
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
	itemView	mitemView;
		if(convertView==null){
			mitemView=new itemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_channelist_item,null);
		mitemView.image_icon=(ImageView)convertView.findViewById(R.id.image_icon);
		mitemView.text_name=(TextView)convertView.findViewById(R.id.text_name);
		mitemView.layout_params=(LinearLayout)convertView.findViewById(R.id.layout_params);
		mitemView.text_intro=(TextView)convertView.findViewById(R.id.text_intro);
		// Height is fixed at inflation: a quarter of the screen minus 15 px, e.g. 1920/4-15 = 465
		// px.
		mitemView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,StaticData.screenheight/4-15));
		convertView.setTag(mitemView);
		}else{
			mitemView=(itemView)convertView.getTag();
		}
		// The title must be non-null because equals is called on it; the chain stops at the first
		// match, so earlier names take priority.
		String name=mChannelDatas.get(position).gettitle();
			// Known channels get their own icon, others a generic one
			if(name.equals(name_jijia)){
				mitemView.image_icon.setImageResource(R.drawable.video_item3);
			}else if(name.equals(name_aisi)){
				mitemView.image_icon.setImageResource(R.drawable.video_item4);
			}else if(name.equals(name_kenzhou)){
				mitemView.image_icon.setImageResource(R.drawable.video_item5);
			}else if(name.equals(name_tuoke)){
				mitemView.image_icon.setImageResource(R.drawable.video_item1);
			}else if(name.equals(name_guoji)){
				mitemView.image_icon.setImageResource(R.drawable.video_item2);
			}else{
				mitemView.image_icon.setImageResource(R.drawable.video_item6);
			}
			// The raw title is shown whether or not it matched a known channel.
			mitemView.text_name.setText(name);
		// The intro comes straight from the public field and is set on every bind, replacing text
		// left by a reused row.
		mitemView.text_intro.setText(mChannelDatas.get(position).intro);
		return convertView;
	}
	
	/**
	 * Holder for icon, title, intro and sizing container, cached in the view tag.
	 */
	private class itemView{
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
		TextView text_intro;
	}

}
