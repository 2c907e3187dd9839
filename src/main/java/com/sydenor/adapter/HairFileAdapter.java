/*
 * Fills grid cells for HairtFileData entries with an image fetched from a URL built from a fixed
 * host prefix plus the entry's address and savename. URLs containing ".jpg" go through the shared
 * loader on com.sydenor.facial.MainActivity, and all others get the device icon. The name text is
 * filled but then hidden, so each cell shows only its image. Height is fixed at inflation and
 * views are reused through an itemView holder in the tag.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.Hairtype.HairtFileData;
import com.sydenor.facial.MainActivity;
import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class HairFileAdapter extends BaseAdapter {
private List<HairtFileData> mHairtFileDatas=null;
private Context mContext=null;
private AsyncImageLoader mAsyncImageLoader=null;
private boolean debuge=false;
private String tag="ServerVideoAdapter";
private GridView mGridView=null;
	public HairFileAdapter(Context context,List<HairtFileData> mHairtFileDatas,GridView mGridView) {
		this.mContext=context;
		this.mHairtFileDatas=mHairtFileDatas;
		mAsyncImageLoader=new AsyncImageLoader();
		this.mGridView=mGridView;
	}
	@Override
	public int getCount() {
		return mHairtFileDatas.size();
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
		HairtFileData mHairtFileData = mHairtFileDatas.get(position);
	itemView	mitemView;
		if(convertView==null){
			mitemView=new itemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_main_4_item,null);
			mitemView.image_icon=(ImageView)convertView.findViewById(R.id.image_icon);
			mitemView.text_name=(TextView)convertView.findViewById(R.id.text_name);
			mitemView.layout_params=(LinearLayout)convertView.findViewById(R.id.layout_params);
			// Height set only when inflating: a sixth of StaticData.screenheight, e.g. 1920/6 =
			// 320 px.
			mitemView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,StaticData.screenheight/6));
			convertView.setTag(mitemView);
		}else{
			mitemView=(itemView)convertView.getTag();
		}
		// Rebuilt on each bind as prefix + address + "/" + savename; address "a" with savename
		// "b.jpg" gives prefix + "a/b.jpg", and a null field becomes the text "null".
		String uri="http://storage.example/"+mHairtFileData.address+"/"+mHairtFileData.savename;
		// The substring test looks at the whole URL, so ".jpg" in the address part also counts; it
		// is case-sensitive.
		if(uri.contains(".jpg")){
			MainActivity.mImageLoaderSync.displayImage(mitemView.image_icon, uri);
		}else{
			mitemView.image_icon.setImageResource(R.drawable.icon_device);
		}
		mitemView.text_name.setText(mHairtFileData.pv_name);
		// Hidden on every bind, so the name never shows even in a reused cell.
		mitemView.text_name.setVisibility(View.GONE);
		return convertView;
	}
	/**
	 * Holder for icon, name and sizing container, created once per inflated view.
	 */
	private class itemView{
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}

}
